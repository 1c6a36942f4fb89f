/*
 * Backs a reorderable settings list that mixes null-entry headers with ActionItem rows and lets
 * the user drag rows or toggle them in and out of a selection. The hosting activity owns the
 * selection size, the list saving and the add/remove logic; this adapter asks it for
 * getSelectedSize() and calls insertToList() and saveList() back. Binding shows a drag handle only
 * on rows at or before the selected size, and onItemMove applies the same bound, so rows after it
 * stay fixed. Drags start from the handle's touch listener through OnStartDragListener, and moves
 * and dismissals edit the shared list and notify RecyclerView.
 */
package com.privedex.adapter;

import android.app.Activity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.ControllCenterSettingActivity;
import com.privedex.datamodel.ActionItem;
import com.privedex.helper.ItemTouchHelperAdapter;
import com.privedex.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also acts as the ItemTouchHelperAdapter, so drag moves and swipe dismissals land in onItemMove
 * and onItemDismiss.
 */
public class ActionSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Receives the holder whose handle was pressed so the touch helper can begin dragging it.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Holds the caller's list itself, not a copy, so swaps and removals here change the activity's
     * list too.
     */
    private ArrayList<ActionItem> mItems = new ArrayList<>();
    private ControllCenterSettingActivity controllCenterSettingActivity;

    /**
     * The activity must be a ControllCenterSettingActivity; any other type makes the cast throw
     * ClassCastException.
     */
    public ActionSettingAdapter(Activity activity, OnStartDragListener dragListener, ArrayList<ActionItem> list) {
        controllCenterSettingActivity = (ControllCenterSettingActivity) activity;
        mDragStartListener = dragListener;
        mItems = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType, so a null entry inflates a header and anything
        // else inflates an item row.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header holders need no binding; only item rows are filled in.
        if (holder instanceof ItemViewHolder) {
            final ActionItem item = mItems.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tvName.setText(item.getName());
            itemViewHolder.ivIcon.setImageDrawable(item.getIcon());

            // Rows up to and including the selected size get a handle. For example, with a
            // selected size of 3, positions 0 to 3 show it and position 4 onward hide it.
            if (position > controllCenterSettingActivity.getSelectedSize()) {
                itemViewHolder.handleView.setVisibility(View.GONE);
            } else {
                itemViewHolder.handleView.setVisibility(View.VISIBLE);
                itemViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            mDragStartListener.onStartDrag(holder);
                        }
                        // Returning false leaves the touch unconsumed, so the handle view still
                        // sees the rest of the gesture.
                        return false;
                    }
                });
            }

            itemViewHolder.ivAddContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // row that has been dragged still reports where it is now.
                    controllCenterSettingActivity.insertToList(holder.getAdapterPosition());
                }
            });
            // The container's second child must be a TextView in item_main; its label and the icon
            // both switch with the checked state.
            if (item.isChecked()) {
                itemViewHolder.ivAdd.setImageResource(R.drawable.ic_remove);
                ((TextView) itemViewHolder.ivAddContainer.getChildAt(1)).setText(R.string.str_remove);
            } else {
                itemViewHolder.ivAdd.setImageResource(R.drawable.ic_add_round);
                ((TextView) itemViewHolder.ivAddContainer.getChildAt(1)).setText(R.string.str_add);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot in the list marks a header.
        if (mItems.get(position) == null) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Drops whose target lies after the selected size are not applied. Each applied swap is
        // saved at once, so a drag across several rows saves once per step.
        if (toPosition <= controllCenterSettingActivity.getSelectedSize()) {
            Collections.swap(mItems, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            controllCenterSettingActivity.saveList();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the row's views from item_main so binding does no lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView ivIcon;
        public final ImageView ivAdd;

        public final ImageView handleView;

        public final FrameLayout ivAddContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.item_tv_name);
            ivIcon = (ImageView) itemView.findViewById(R.id.item_iv_icon);
            ivAdd = (ImageView) itemView.findViewById(R.id.item_add_icon);
            ivAddContainer = (FrameLayout) itemView.findViewById(R.id.item_add_icon_container);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }
    }


    /**
     * Headers carry no data, so the holder only wraps the view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
}

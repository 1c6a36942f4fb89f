/*
 * Shows a list of apps with a done mark on the one at selected_index, using a caller-supplied row
 * layout. getView reuses recycled rows through a tag-held view holder and decides the mark for
 * each row as it binds it.
 */
package com.privedex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.datamodel.AppInfo;

import java.util.ArrayList;

public class MusicAppAdapter extends ArrayAdapter<AppInfo> {
    Context context;
    int layout_id;

    ArrayList<AppInfo> appList;
    Integer[] data;

    /**
     * Defaults to 0, so the first row is marked until the caller sets another index.
     */
    int selected_index;

    public MusicAppAdapter(Context context, int layoutResourceId, ArrayList<AppInfo> data) {
        super(context, layoutResourceId, data);
        this.appList = data;
        this.context = context;
        layout_id = layoutResourceId;
    }

    /**
     * Only stores the index; rows already on screen keep their old mark until the list redraws
     * them.
     */
    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; the three views are kept in
        // the tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout_id, null);

            holder = new AppViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.custom_button_layout_text);
            holder.ivIcon = (ImageView)convertView.findViewById(R.id.custom_button_layout_img);
            holder.ivDone = (ImageView)convertView.findViewById(R.id.custom_button_layout_iv_done);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        AppInfo app = appList.get(position);
        holder.tvName.setText(app.getName());
        holder.ivIcon.setImageDrawable(app.getIcon());
        // Visibility is set in both branches because a recycled row may still show the mark from
        // the row it held before.
        if (position == selected_index) {
            holder.ivDone.setVisibility(View.VISIBLE);
            // The check icon is tinted with the action bar colour by multiplying it with that
            // colour.
            holder.ivDone.getDrawable().setColorFilter(context.getResources().getColor(R.color.action_bar), PorterDuff.Mode.MULTIPLY);
        } else {
            holder.ivDone.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class AppViewHolder {
        TextView tvName;
        ImageView ivIcon;
        ImageView ivDone;
    }
}

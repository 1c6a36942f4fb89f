/*
 * Shows a list of apps, each as a row with its name and icon, using a caller-supplied row layout.
 * getView reuses recycled rows through a tag-held view holder and reads the entry for each
 * position from the list passed in.
 */
package com.privedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.datamodel.AppInfo;

import java.util.ArrayList;

/**
 * The row layout passed in must contain the custom_button_layout_text and custom_button_layout_img
 * views.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    Context context;
    int layout_id;

    ArrayList<AppInfo> appList;
    Integer[] data;

    public AppAdapter(Context context, int layoutResourceId, ArrayList<AppInfo> data) {
        super(context, layoutResourceId, data);
        this.appList = data;
        this.context = context;
        layout_id = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;

        // A new row is inflated only when there is no recycled view; its looked-up views are
        // stored as the tag so later reuse skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout_id, null);

            holder = new AppViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.custom_button_layout_text);
            holder.ivIcon = (ImageView)convertView.findViewById(R.id.custom_button_layout_img);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        // Every row is rebound, new or recycled, because a recycled view still shows the app it
        // held before.
        AppInfo app = appList.get(position);
        holder.tvName.setText(app.getName());
        holder.ivIcon.setImageDrawable(app.getIcon());

        return convertView;
    }

    private static class AppViewHolder {
        TextView tvName;
        ImageView ivIcon;
    }
}

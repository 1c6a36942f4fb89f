/*
 * Callback through which a row asks for a drag to start on its view holder.
 */
package com.privedex.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

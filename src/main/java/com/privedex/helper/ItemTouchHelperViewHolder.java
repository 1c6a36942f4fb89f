/*
 * Callbacks telling a row's view holder when a drag or swipe starts and ends.
 */
package com.privedex.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();
    void onItemClear();
}

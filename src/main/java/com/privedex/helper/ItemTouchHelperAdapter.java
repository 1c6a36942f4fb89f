/*
 * Callbacks an adapter implements to apply a drag move or a swipe dismissal by position.
 */
package com.privedex.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}

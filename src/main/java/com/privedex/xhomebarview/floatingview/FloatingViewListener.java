/*
 * Declares a single no-argument callback handed to FloatingViewManager's constructor.
 */
package com.privedex.xhomebarview.floatingview;

public interface FloatingViewListener {

    void onFinishFloatingView();
}

/*
 * Receives whether the status-bar-hiding flag is set, from FullscreenObserverView.
 */
package com.privedex.xhomebarview.floatingview;

public interface ScreenChangedListener {

    void onScreenChanged(boolean isFullscreen);
}

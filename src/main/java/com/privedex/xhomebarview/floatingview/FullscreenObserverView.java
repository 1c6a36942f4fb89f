/*
 * Watches for fullscreen changes from an overlay window and reports them through
 * ScreenChangedListener. The constructor builds the window params that a caller fetches with
 * getWindowLayoutParams to add this view to the WindowManager. The global-layout and
 * system-UI-visibility listeners are registered only while the view is attached. Both events
 * report whether the status-bar-hiding flag is set, and layout events use the last flags seen.
 */
package com.privedex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class FullscreenObserverView extends View implements ViewTreeObserver.OnGlobalLayoutListener, View.OnSystemUiVisibilityChangeListener {

    private final WindowManager.LayoutParams mParams;
    private final ScreenChangedListener mScreenChangedListener;
    /**
     * Flags from the latest visibility change; they stay 0 until one arrives, so early layout
     * passes report not fullscreen.
     */
    private int mLastUiVisibility;

    public FullscreenObserverView(Context context, ScreenChangedListener listener) {
        super(context);
        mScreenChangedListener = listener;

        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Without focus or touch, the full-size overlay lets all input reach the windows beneath
        // it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.format = PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before detaching stops the removed view from receiving callbacks.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (mScreenChangedListener != null) {
            mScreenChangedListener.onScreenChanged(isFullscreen(mLastUiVisibility));
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        mLastUiVisibility = visibility;
        if (mScreenChangedListener != null) {
            mScreenChangedListener.onScreenChanged(isFullscreen(visibility));
        }
    }

    // the status bar is hidden while an app is in full screen
    private static boolean isFullscreen(int visibility) {
        // For example, flags 0x5 mask to 0x4 and give true, while flags 0x1 give false.
        return (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }
}

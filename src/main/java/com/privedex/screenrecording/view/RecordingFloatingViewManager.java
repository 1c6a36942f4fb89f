/*
 * Keeps the floating views it has added to the window manager, plus one fullscreen observer view,
 * and sets their visibility from a display mode. The first view added becomes the target and is
 * attached together with the observer. Each fullscreen change the observer reports to
 * onScreenChanged updates the target's layout and, in hide-on-fullscreen mode, hides or shows
 * every listed view. addViewToWindow must run before any screen change arrives, because
 * onScreenChanged uses the target without a null check. removeAllViewToWindow detaches everything
 * and empties the list, so the next view added becomes the new target.
 */
package com.privedex.screenrecording.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privedex.xhomebarview.floatingview.FloatingView;
import com.privedex.xhomebarview.floatingview.FloatingViewListener;
import com.privedex.xhomebarview.floatingview.FullscreenObserverView;
import com.privedex.xhomebarview.floatingview.ScreenChangedListener;

import java.util.ArrayList;

public class RecordingFloatingViewManager implements ScreenChangedListener {
    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    public static final float SHAPE_CIRCLE = 1f;
    public static final float SHAPE_RECTANGLE = 1.4142f;

    public static final int MOVE_DIRECTION_DEFAULT = 0;
    public static final int MOVE_DIRECTION_LEFT = 1;
    public static final int MOVE_DIRECTION_RIGHT = 2;
    public static final int MOVE_DIRECTION_TOP = 3;
    public static final int MOVE_DIRECTION_BOTTOM = 4;
    public static final int MOVE_DIRECTION_NONE = 5;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private FloatingView mTargetFloatingView;

    private final FullscreenObserverView mFullscreenObserverView;

    private int mDisplayMode;

    private final ArrayList<FloatingView> mFloatingViewList;

    public RecordingFloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMode = DISPLAY_MODE_SHOW_ALWAYS;
        mFloatingViewList = new ArrayList<>();

        //Init FloatingView for fullscreen observer
        mFullscreenObserverView = new FullscreenObserverView(context, this);
    }

    @Override
    public void onScreenChanged(boolean isFullscreen) {
        // The target's layout is updated in every display mode; only the visibility handling below
        // depends on the mode.
        mTargetFloatingView.updateViewLayout(isFullscreen);

        if (mDisplayMode != DISPLAY_MODE_HIDE_FULLSCREEN) return;

        // Visibility is switched only while the target is in its normal state. For example, in
        // hide-on-fullscreen mode with isFullscreen true, every listed view becomes GONE. In the
        // finishing state the target's finishing is applied again instead.
        final int state = mTargetFloatingView.getState();
        if (state == FloatingView.STATE_NORMAL) {
            final int size = mFloatingViewList.size();
            for (int i = 0; i < size; i++) {
                mFloatingViewList.get(i).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
            }

        } else if (state == FloatingView.STATE_FINISHING) {
            mTargetFloatingView.setFinishing();
        }
    }

    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;

        // Hide-on-fullscreen shows the views at once; they are hidden only when the next
        // fullscreen change arrives.
        if (mDisplayMode == DISPLAY_MODE_SHOW_ALWAYS || mDisplayMode == DISPLAY_MODE_HIDE_FULLSCREEN) {
            for (FloatingView floatingView : mFloatingViewList) {
                floatingView.setVisibility(View.VISIBLE);
            }

        } else if (mDisplayMode == DISPLAY_MODE_HIDE_ALWAYS) {
            for (FloatingView floatingView : mFloatingViewList) {
                floatingView.setVisibility(View.GONE);
            }
        }
    }

    public void addViewToWindow(final FloatingView floatingView, Options options) {
        // Read before the view joins the list, so it is true only when no view has been added yet.
        final boolean isFirst = mFloatingViewList.isEmpty();

        floatingView.setInitCoords(options.floatingViewX, options.floatingViewY);
        floatingView.setShape(options.shape);
        floatingView.setMoveDirection(options.moveDirection);

        // The listener removes itself and returns false, which cancels the first draw pass only;
        // later draws proceed normally.
        floatingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                floatingView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Only hide-always hides a new view here. In hide-on-fullscreen mode it stays visible
        // until the next screen change.
        if (mDisplayMode == DISPLAY_MODE_HIDE_ALWAYS) {
            floatingView.setVisibility(View.GONE);
        }

        mFloatingViewList.add(floatingView);

        // The layout params are read after the setters above have applied the options.
        mWindowManager.addView(floatingView, floatingView.getWindowLayoutParams());

        //add just only one FullscreenObserverView to WindowManager
        if (isFirst) {
            mWindowManager.addView(mFullscreenObserverView, mFullscreenObserverView.getWindowLayoutParams());
            mTargetFloatingView = floatingView;
        }
    }

    public void removeAllViewToWindow() {
        try {
            // Failures are ignored, so a view that is not attached does not stop the remaining
            // views from being removed.
            mWindowManager.removeViewImmediate(mFullscreenObserverView);
        } catch (Exception ignored) {
        }

        final int size = mFloatingViewList.size();
        for (int i = 0; i < size; i++) {
            final FloatingView floatingView = mFloatingViewList.get(i);

            try {
                mWindowManager.removeViewImmediate(floatingView);

            } catch (Exception ignored) {
            }
        }

        mFloatingViewList.clear();
    }

    public FloatingView getTargetFloatingView() {
        return mTargetFloatingView;
    }

    public static class Options {
        public float shape = SHAPE_CIRCLE;
        public int overMargin = 0;
        /**
         * Integer.MIN_VALUE is the default for both coordinates and is passed unchanged to
         * setInitCoords.
         */
        public int floatingViewX = Integer.MIN_VALUE;
        public int floatingViewY = Integer.MIN_VALUE;
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
    }
}

/*
 * Provides a floating overlay bar that owns its WindowManager layout params. It reads touches as a
 * click, a long press or an accepted move, and sizes and places itself from settings. The params
 * are built once and edited in place by updateDisplay, updateViewLayout and setInitCoords. They
 * are pushed to WindowManager only while the view has a parent. A click goes through performClick
 * unless a long press was flagged or a move was accepted.
 */
package com.privedex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingView extends FrameLayout {
    /**
     * States reported by getState: normal until setFinishing hides the view.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FINISHING = 1;

    /**
     * A finger must travel this far in dp on either axis before a move is accepted.
     */
    private static final float MOVE_THRESHOLD_DP = 24;
    // bar length in dp per unit of the width setting
    private static final int LENGTH_DP_PER_UNIT = 3;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final Handler mLongPressHandler;
    private final Runnable mLongPressRunnable;
    private final float mMoveThreshold;

    private OnLongPressListener mOnLongPressListener;
    private OnMoveAcceptedListener mOnMoveAcceptedListener;

    private float mDownRawX;
    private float mDownRawY;
    private boolean mIsLongPressed;
    private boolean mIsMoveAccepted;
    private int mState;
    private float mShape;
    private int mMoveDirection;

    public interface OnLongPressListener {
        void onLongPress(FloatingView view);
    }

    public interface OnMoveAcceptedListener {
        void onMoveAccepted(MotionEvent event);
    }

    public FloatingView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Android 8 and later allow only TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable keeps key input with the app below. Not touch modal passes touches outside
        // the bar through, and no limits lets the bar extend past the screen edge.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // At density 3.0, 24 dp becomes a 72 px threshold.
        mMoveThreshold = dp(MOVE_THRESHOLD_DP);
        // The handler is created on the constructing thread, so the long-press runnable runs on
        // that thread's Looper.
        mLongPressHandler = new Handler();
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                // This doesn't set mIsLongPressed; the listener must call setIsLongPressed(true)
                // to keep the following ACTION_UP from also clicking.
                if (mOnLongPressListener != null) {
                    mOnLongPressListener.onLongPress(FloatingView.this);
                }
            }
        };
        mState = STATE_NORMAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownRawX = event.getRawX();
            mDownRawY = event.getRawY();
            mIsLongPressed = false;
            mIsMoveAccepted = false;
            // Fires after the system long-press timeout unless a move is accepted or the finger
            // lifts first.
            mLongPressHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Checked only until the first crossing, so the move listener gets a single event per
            // gesture.
            if (!mIsMoveAccepted && (Math.abs(event.getRawX() - mDownRawX) > mMoveThreshold
                    || Math.abs(event.getRawY() - mDownRawY) > mMoveThreshold)) {
                mIsMoveAccepted = true;
                mLongPressHandler.removeCallbacks(mLongPressRunnable);
                if (mOnMoveAcceptedListener != null) {
                    mOnMoveAcceptedListener.onMoveAccepted(event);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLongPressHandler.removeCallbacks(mLongPressRunnable);
            // A cancel never clicks, and neither does an up after a long press or an accepted
            // move.
            if (action == MotionEvent.ACTION_UP && !mIsLongPressed && !mIsMoveAccepted) {
                performClick();
            }
        }
        return true;
    }

    /**
     * Sizes and places the bar from the main screen's settings.
     * width: bar length (3dp per unit), height: bar thickness in dp, margin: dp from the edge,
     * opacity: percent, position: 0 bottom, 1 left, 2 right.
     */
    public void updateDisplay(int width, int height, int margin, int opacity, int position) {
        // Example: width 20 gives 60 dp, which is 120 px at density 2.0.
        final int length = dp(width * LENGTH_DP_PER_UNIT);
        final int thickness = dp(height);
        // Any position other than 1 or 2, such as 3, falls back to the bottom layout.
        if (position == 1 || position == 2) {
            mParams.width = thickness;
            mParams.height = length;
            mParams.gravity = (position == 1 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
            // With side gravity, x is the gap from that edge, so the margin goes on x.
            mParams.x = dp(margin);
            mParams.y = 0;
        } else {
            mParams.width = length;
            mParams.height = thickness;
            mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mParams.x = 0;
            mParams.y = dp(margin);
        }
        // Opacity 50 gives alpha 0.5.
        setAlpha(opacity / 100f);
        // updateViewLayout throws IllegalArgumentException for a view not added to the window
        // manager, so a detached view only stores the new params.
        if (getParent() != null) {
            mWindowManager.updateViewLayout(this, mParams);
        }
    }

    public void updateViewLayout(boolean isFullscreen) {
        if (isFullscreen) {
            // FLAG_LAYOUT_IN_SCREEN lays the window out over the whole screen, ignoring
            // decorations such as the status bar.
            mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            mParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        if (getParent() != null) {
            mWindowManager.updateViewLayout(this, mParams);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Returns the live params object, so edits by the caller change this view's layout.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    public void setInitCoords(int x, int y) {
        // Integer.MIN_VALUE on either axis means no stored position, and both values are kept as
        // they were.
        if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) {
            mParams.x = x;
            mParams.y = y;
        }
    }

    public void setShape(float shape) {
        mShape = shape;
    }

    public void setMoveDirection(int moveDirection) {
        mMoveDirection = moveDirection;
    }

    public int getState() {
        return mState;
    }

    public void setFinishing() {
        mState = STATE_FINISHING;
        setVisibility(GONE);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setIsLongPressed(boolean isLongPressed) {
        mIsLongPressed = isLongPressed;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mOnLongPressListener = listener;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener listener) {
        mOnMoveAcceptedListener = listener;
    }
}

package com.privedex.screenrecording.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.screenrecording.Const;

public class RecordingFloatingView extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FINISHING = 1;

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final int mTouchSlop;

    private OnItemClickListener mOnItemClickListener;
    private Const.RecordingState mRecordingState = Const.RecordingState.STOPPED;

    private float mDownRawX;
    private float mDownRawY;
    private int mDownParamsX;
    private int mDownParamsY;
    private boolean mIsMoving;
    private int mState;
    private float mShape;
    private int mMoveDirection;

    public interface OnItemClickListener {
        void onRecordClick(RecordingFloatingView recordingFloatingView);

        void onCloseClick(RecordingFloatingView recordingFloatingView);
    }

    public RecordingFloatingView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mState = STATE_NORMAL;
    }

    // A tap on the close area closes, any other tap records / stops; a drag moves the window
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownRawX = event.getRawX();
            mDownRawY = event.getRawY();
            mDownParamsX = mParams.x;
            mDownParamsY = mParams.y;
            mIsMoving = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float dx = event.getRawX() - mDownRawX;
            final float dy = event.getRawY() - mDownRawY;
            if (!mIsMoving && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                mIsMoving = true;
            }
            if (mIsMoving) {
                mParams.x = mDownParamsX + (int) dx;
                mParams.y = mDownParamsY + (int) dy;
                mWindowManager.updateViewLayout(this, mParams);
            }
        } else if (action == MotionEvent.ACTION_UP && !mIsMoving && mOnItemClickListener != null) {
            if (mRecordingState == Const.RecordingState.STOPPED && isInCloseContainer(event.getX(), event.getY())) {
                mOnItemClickListener.onCloseClick(this);
            } else {
                mOnItemClickListener.onRecordClick(this);
            }
        }
        return true;
    }

    private boolean isInCloseContainer(float x, float y) {
        final View closeContainer = findViewById(R.id.iv_close_container);
        final Rect rect = new Rect();
        closeContainer.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(closeContainer, rect);
        return rect.contains((int) x, (int) y);
    }

    public void updateViewLayout(boolean isFullscreen) {
        if (isFullscreen) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            mParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        if (getWindowToken() != null) {
            mWindowManager.updateViewLayout(this, mParams);
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    public void setInitCoords(int x, int y) {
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

    public void setRecordingState(Const.RecordingState recordingState) {
        mRecordingState = recordingState;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}

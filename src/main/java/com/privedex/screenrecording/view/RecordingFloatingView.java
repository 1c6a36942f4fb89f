/*
 * Turns the floating view into a draggable record button. Touches are handled here without the
 * parent's long-press and click logic. A drag past the system touch slop moves the window, and a
 * tap calls the listener. The recording state, set from outside, decides whether a tap on the
 * close area closes the control or counts as a record tap.
 */
package com.privedex.screenrecording.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.screenrecording.Const;
import com.privedex.xhomebarview.floatingview.FloatingView;

// The record control: a floating view whose taps record / stop or close, and whose drags move it
public class RecordingFloatingView extends FloatingView {
    private final WindowManager mWindowManager;
    /**
     * This is the same params object the parent builds, so changes here alter the parent's window
     * layout too.
     */
    private final WindowManager.LayoutParams mParams;
    private final int mTouchSlop;

    private OnItemClickListener mOnItemClickListener;
    private Const.RecordingState mRecordingState = Const.RecordingState.STOPPED;

    private float mDownRawX;
    private float mDownRawY;
    private int mDownParamsX;
    private int mDownParamsY;
    private boolean mIsMoving;

    public interface OnItemClickListener {
        void onRecordClick(RecordingFloatingView recordingFloatingView);

        void onCloseClick(RecordingFloatingView recordingFloatingView);
    }

    public RecordingFloatingView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = getWindowLayoutParams();
        // Clearing the parent's no-limits flag keeps the dragged window inside the screen.
        mParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Left, vertically centred gravity makes x the offset from the left edge and y the offset
        // from the screen's middle.
        mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // A tap on the close area closes, any other tap records / stops; a drag moves the window
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the window itself moves under the finger,
            // which would shift view-relative ones.
            mDownRawX = event.getRawX();
            mDownRawY = event.getRawY();
            mDownParamsX = mParams.x;
            mDownParamsY = mParams.y;
            mIsMoving = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float dx = event.getRawX() - mDownRawX;
            final float dy = event.getRawY() - mDownRawY;
            // With a slop of 8 px, a 5 px drift stays a tap and a 12 px drag starts moving.
            if (!mIsMoving && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                mIsMoving = true;
            }
            if (mIsMoving) {
                // The position is the start position plus the total delta rather than a sum of
                // steps, so rounding errors don't build up.
                mParams.x = mDownParamsX + (int) dx;
                mParams.y = mDownParamsY + (int) dy;
                mWindowManager.updateViewLayout(this, mParams);
            }
        } else if (action == MotionEvent.ACTION_UP && !mIsMoving && mOnItemClickListener != null) {
            // While recording, the whole view, close area included, acts as the record/stop
            // button.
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
        // Converts the child's rect to this view's coordinates, matching the event's getX and
        // getY.
        offsetDescendantRectToMyCoords(closeContainer, rect);
        return rect.contains((int) x, (int) y);
    }

    public void setRecordingState(Const.RecordingState recordingState) {
        mRecordingState = recordingState;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}

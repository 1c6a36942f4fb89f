/*
 * A vertical seek bar built on VerticalProgressBar that draws a thumb drawable over the progress
 * track, with progress rising from the bottom edge. Touches map the finger's height within the
 * padded track to a progress value snapped down to a multiple of 10. Layout and progress refreshes
 * place the thumb through setThumbPos, and onDraw paints it shifted up by the thumb offset. Each
 * press schedules a delayed LongPressHandler message that reports a long press to the registered
 * listener; release, cancel or an accepted move clears it. D-pad up and down keys step progress by
 * the key increment, which setMax may rescale.
 */
package com.privedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.util.Utils;

import java.lang.ref.WeakReference;

public class AbsVerticalSeekBar extends VerticalProgressBar {


    /**
     * Optional callback; when null, a fired long press still sets mIsMoveAccept but notifies no
     * one.
     */
    private OnLongPressListener onLongPressListener;

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    /**
     * Called on the handler's thread when a press stays down for LONG_PRESS_TIMEOUT without being
     * lifted, cancelled or cleared by an accepted move.
     */
    public interface OnLongPressListener {
        void onLongPress(AbsVerticalSeekBar absVerticalSeekBar);
    }


    /**
     * Thumb drawn on top of the track; may be null, in which case thumb positioning and drawing
     * are skipped.
     */
    private Drawable mThumb;
    /**
     * Pixels the thumb may overhang each end of the track; setThumb defaults it to half the
     * thumb's intrinsic height so the thumb's centre can reach the track ends.
     */
    private int mThumbOffset;
    /**
     * Added to the touch-derived progress only when the touch lies inside the padded track, not
     * when it is clamped to 0 or max; starts at 0.
     */
    float mTouchProgressOffset;
    /**
     * When false, onTouchEvent returns false and the bar ignores touches.
     */
    boolean mIsUserSeekable = true;
    /**
     * Step used by the D-pad keys; kept non-negative by setKeyProgressIncrement and recomputed by
     * setMax when the range holds too many steps.
     */
    private int mKeyProgressIncrement = 1;
    /**
     * Fraction of full opacity for the progress drawable while disabled, read from the theme's
     * disabledAlpha with 0.5 as fallback.
     */
    private float mDisabledAlpha;

    /**
     * Becomes true once the finger has moved at least the threshold from the down point, or when
     * the long-press message fires; while it is true, move events clear any pending long-press
     * message.
     */
    private boolean mIsMoveAccept;
    /**
     * Raw screen coordinates of ACTION_DOWN, the reference point for the movement threshold.
     */
    private float mScreenTouchDownX;
    private float mScreenTouchDownY;


    /**
     * Created in the constructor, so its messages run on the looper of the thread that builds the
     * view.
     */
    private LongPressHandler mLongPressHandler;

    /**
     * System long-press delay scaled by 1.0 and truncated to whole milliseconds.
     */
    private static final int LONG_PRESS_TIMEOUT = (int) (1.0f * ViewConfiguration.getLongPressTimeout());

    /**
     * Movement on either axis, in dp, after which a drag counts as a move rather than a possible
     * long press.
     */
    private static final float MOVE_THRESHOLD_DP = 8.0f;

    /**
     * Full opacity for Drawable.setAlpha, used while the bar is enabled.
     */
    private static final int NO_ALPHA = 255;

    /**
     * Raw screen X of the latest touch event, compared with mScreenTouchDownX.
     */
    private float mScreenTouchX;

    private float mScreenTouchY;

    /**
     * Reaches the seek bar only through a WeakReference, so a pending delayed message does not
     * keep a discarded view reachable.
     */
    static class LongPressHandler extends Handler {

        private static final int LONG_PRESSED = 0;

        private WeakReference<AbsVerticalSeekBar> absVerticalSeekBarWeakReference;

        LongPressHandler(AbsVerticalSeekBar seekBar) {
            absVerticalSeekBarWeakReference = new WeakReference<AbsVerticalSeekBar>(seekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsVerticalSeekBar seekBar = absVerticalSeekBarWeakReference.get();
            // The view has been collected, so remaining long-press messages are dropped and
            // nothing else happens.
            if (seekBar == null) {
                removeMessages(LONG_PRESSED);
                return;
            }

            // Marks the gesture as accepted so later move events skip the threshold check.
            seekBar.mIsMoveAccept = true;
            seekBar.mIsLongPressed = false;

            if (seekBar.onLongPressListener != null) {
                seekBar.onLongPressListener.onLongPress(seekBar);
            }
        }

    }

    private boolean mIsLongPressed;

    public AbsVerticalSeekBar(Context context) {
        this(context, null);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mLongPressHandler = new LongPressHandler(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyleAttr, 0);
        Drawable thumb = a.getDrawable(R.styleable.SeekBar_android_thumb);
        setThumb(thumb);
        // setThumb must run first, because this attribute's fallback is getThumbOffset(), which
        // setThumb has just set to half the thumb height.
        int thumbOffset = a.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset, getThumbOffset());
        setThumbOffset(thumbOffset);
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        // For example, 0.5 becomes alpha 127 in drawableStateChanged.
        mDisabledAlpha = b.getFloat(R.styleable.Theme_android_disabledAlpha, 0.5f);
        b.recycle();
    }

    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            // Registers the view as callback so the thumb's invalidations pass verifyDrawable and
            // trigger a redraw.
            thumb.setCallback(this);
            // For example, a 40 px tall thumb gets an offset of 20; a null thumb keeps the
            // previous offset.
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;
        invalidate();
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    public void setKeyProgressIncrement(int increment) {
        // Stores the absolute value, so -5 becomes 5; zero is kept and later replaced by setMax.
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Keeps at most about 20 key steps across the range, and the zero check comes first so the
        // division is never by zero. Max 1000 with increment 1 gives 1000 steps, so the increment
        // becomes round(1000/20) = 50; max 30 gives round(1.5) = 2; max 10 keeps 1.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Also claims the thumb, so invalidations coming from it are honoured.
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();

        if (progressDrawable != null) {
            // Enabled bars draw at 255; disabled ones at 255 times mDisabledAlpha, truncated.
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        // Passes pressed, enabled and other states to the thumb so a stateful thumb can change its
        // look.
        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE tells setThumbPos to keep the thumb's current left and right
            // bounds and move it only vertically.
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);

            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        Drawable d = getCurrentDrawable();

        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        // Track width: the padded width, capped by mMaxWidth.
        int dw = Math.min(mMaxWidth, w - mPaddingLeft - mPaddingRight);

        final int max = getMax();
        // Fraction of the range reached; 0 when max is not positive, which avoids a division by
        // zero.
        final float scale = max > 0 ? (float) getProgress() / (float) max : 0;

        // A thumb wider than the track is centred by shifting it left by half the difference, and
        // the progress drawable is inset by the same amount on both sides. For example, a 60 px
        // thumb on a 40 px track gives offset 10, so the thumb spans -10 to 50.
        if (thumbWidth > dw) {
            int offset = (thumbWidth - dw) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, offset * -1);
            }
            if (d != null) {
                d.setBounds(offset, 0, (w - mPaddingRight) - mPaddingLeft - offset, h - mPaddingBottom - mPaddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, (w - mPaddingRight) - mPaddingLeft, h - mPaddingBottom - mPaddingTop);
            }
            // Otherwise the drawable fills the padded width and the thumb is centred in the track.
            // For example, a 40 px track and a 20 px thumb give offset 10, so the thumb spans 10
            // to 30.
            int offset = (dw - thumbWidth) / 2;
            if (thumb != null) {
                setThumbPos(h, thumb, scale, offset);
            }
        }
    }

    /**
     * Sets the thumb's bounds in padded coordinates; onDraw then adds the padding and raises the
     * thumb by mThumbOffset.
     */
    private void setThumbPos(int h, Drawable thumb, float scale, int offset) {

        // Example: available 200, thumb height 40 and offset 20 give a travel of 200, so scale 0
        // puts the top at 200 and scale 1 puts it at 0. After onDraw's shift of -20, the thumb's
        // centre sits on the track's bottom or top edge.
        int available = h - mPaddingTop - mPaddingBottom;

        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();

        // Progress grows from the bottom; the thumb may overhang the track by mThumbOffset at each end
        int topBound = (int) ((1 - scale) * (available - thumbHeight + mThumbOffset * 2));

        int leftBound, rightBound;
        // Integer.MIN_VALUE is the sentinel from onProgressRefresh for keeping the horizontal
        // position.
        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            leftBound = oldBounds.left;
            rightBound = oldBounds.right;
        } else {
            leftBound = offset;
            rightBound = offset + thumbWidth;
        }

        thumb.setBounds(leftBound, topBound, rightBound, thumbHeight + topBound);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Drawable thumb = mThumb;
        if (thumb != null) {
            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            // Translate the padding, shifted up by the thumb offset so the thumb can overhang the track
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        Drawable thumb = mThumb;
        int thumbWidth = thumb == null ? 0 : thumb.getIntrinsicWidth();

        int dw = 0;
        int dh = 0;
        if (d != null) {
            // The intrinsic width is clamped into [mMinWidth, mMaxWidth] and then widened to fit
            // the thumb; the height is clamped the same way without the thumb. Without a drawable,
            // only the padding is requested.
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dw = Math.max(thumbWidth, dw);
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }
        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop + mPaddingBottom;

        // resolveSize reconciles the wanted size with the limits in the parent's measure spec.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so disabled or non-seekable bars pass
        // touches on.
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        // Raw screen coordinates make the movement check independent of where the view itself
        // sits.
        mScreenTouchX = event.getRawX();
        mScreenTouchY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                mScreenTouchDownX = mScreenTouchX;
                mScreenTouchDownY = mScreenTouchY;
                mIsMoveAccept = false;
                mIsLongPressed = false;
                // Clears any message left from an earlier press before scheduling a new one, so at
                // most one long-press message is pending.
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                mLongPressHandler.sendEmptyMessageDelayed(LongPressHandler.LONG_PRESSED, LONG_PRESS_TIMEOUT);
                break;

            case MotionEvent.ACTION_MOVE:
                // Progress follows the finger even before the move threshold is passed; only the
                // long-press logic waits for it.
                trackTouchEvent(event);
                // Stops a scrolling parent from intercepting the vertical drag.
                attemptClaimDrag();
                if (mIsMoveAccept) {
                    mIsLongPressed = false;
                    mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                }

                float margin = Utils.convertDpToPixel(getContext(), MOVE_THRESHOLD_DP);
                // Each axis is checked on its own, so moving 8 dp sideways alone is enough to
                // accept the move.
                if (mIsMoveAccept || Math.abs(mScreenTouchX - mScreenTouchDownX) >= margin
                        || Math.abs(mScreenTouchY - mScreenTouchDownY) >= margin) {
                    mIsMoveAccept = true;
                } else {
                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
                // The release position sets the final progress before onStopTrackingTouch snaps
                // it.
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, no position is tracked here, so progress stays where the last
                // down or move event left it.
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                mIsLongPressed = false;
                mLongPressHandler.removeMessages(LongPressHandler.LONG_PRESSED);
                break;
        }
        return true;

    }

    /**
     * 滑块随触摸移动，从底部向上计算进度，以 10 为步长
     *
     * @param event
     */
    private void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;
        // y is measured up from the bottom edge, so higher touches give larger progress.
        int y = height - (int) event.getY();
        float scale;
        float progress = 0;
        // Touches in or below the bottom padding give 0 and touches in or above the top padding
        // give max, both without mTouchProgressOffset.
        if (y < mPaddingBottom) {
            scale = 0.0f;
        } else if (y > height - mPaddingTop) {
            scale = 1.0f;
        } else {
            // Example: height 220 with 10 px padding on each side gives available 200. A touch at
            // getY 60 gives y 160 and scale 150/200 = 0.75; with max 100, progress is 75, stored
            // as 70.
            scale = (float) (y - mPaddingBottom) / available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        // The cast truncates toward zero, so positive progress rounds down to a multiple of 10.
        setProgress((int) (progress / 10) * 10, true);
    }

    private void attemptClaimDrag() {
        // mParent is null while the view is detached.
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 滑动块停止滑动监听
     */
    void onStopTrackingTouch() {
        // Integer division snaps the stored value down to a multiple of 10; for example, 47
        // becomes 40.
        setProgress((getProgress() / 10) * 10);
        refreshDrawableState();
        System.out.println(getProgress());
    }

    /**
     * 滑动条开始滑动监听
     */
    void onStartTrackingTouch() {
        /**
         * 空函数，由子类实现
         */
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Steps only while below max, for example from 40 to 45 with increment 5, then
                // consumes the key and calls onKeyChange; at max the key falls through to
                // super.onKeyDown.
                if (progress < getMax()) {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Steps down only while above 0; at 0 the key falls through to super.onKeyDown.
                if (progress > 0) {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 键盘按键变化监听
     */
    void onKeyChange() {
        /**
         * 空函数
         */
    }
}

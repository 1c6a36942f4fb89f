package com.privedex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.asasinfivetouch.controlcenter.R;

/**
 * A progress bar standing on its side: the progress drawable fills from the bottom up.
 */
public class VerticalProgressBar extends View {

    /**
     * Drawable levels run 0 to 10000. For example, progress 30 of max 100 gives level 3000.
     */
    private static final int MAX_LEVEL = 10000;

    // ProgressBar's default bounds of the drawable's size
    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;

    private int mProgress;
    private int mMax;

    private Drawable mProgressDrawable;
    private Drawable mCurrentDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Max defaults to 100 when the layout gives none.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalProgressBar, defStyleAttr, 0);
        setProgressDrawable(a.getDrawable(R.styleable.VerticalProgressBar_android_progressDrawable));
        setMax(a.getInt(R.styleable.VerticalProgressBar_android_max, 100));
        a.recycle();
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    private void setProgressDrawable(Drawable d) {
        if (d != null) {
            // The callback lets the drawable invalidate this view; verifyDrawable accepts it.
            d.setCallback(this);
        }
        mProgressDrawable = d;
        mCurrentDrawable = d;
    }

    Drawable getCurrentDrawable() {
        return mCurrentDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and progress is pulled down to it.
        if (max < 0) {
            max = 0;
        }
        // Setting the same max does nothing, not even a refresh.
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    synchronized void setProgress(int progress, boolean fromUser) {
        // Progress is clamped to 0..mMax. An unchanged value skips the refresh and
        // onProgressRefresh.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        // A max of 0 gives scale 0 instead of dividing by zero.
        float scale = mMax > 0 ? (float) mProgress / (float) mMax : 0;
        Drawable d = mCurrentDrawable;
        if (d != null) {
            Drawable progressDrawable = null;
            // With a layer list, only the progress layer's level moves, so the other layers stay
            // drawn in full.
            if (d instanceof LayerDrawable) {
                progressDrawable = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
            }
            (progressDrawable != null ? progressDrawable : d).setLevel((int) (scale * MAX_LEVEL));
        }
        onProgressRefresh(scale, fromUser);
    }

    /**
     * Empty hook for subclasses. setMax always passes fromUser false.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mCurrentDrawable != null) {
            // The bounds are the padded inner area. A 40x200 view with no padding gets 0,0,40,200.
            mCurrentDrawable.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mCurrentDrawable;
        if (d != null) {
            canvas.save();
            // Translating by the padding puts bounds that start at 0,0 inside the padding.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            d.draw(canvas);
            canvas.restore();
        }
    }
}

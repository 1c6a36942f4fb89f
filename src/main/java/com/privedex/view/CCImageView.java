/*
 * Measures like a normal ImageView, then forces the height to width × 600 / 1050, keeping a fixed
 * 1050:600 box whatever height the parent offers.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CCImageView extends ImageView {
    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer arithmetic truncates; for example, width 700 gives 400 and width 100 gives 57.
        int height = width * 600 / 1050;
        setMeasuredDimension(width, height);
    }
}

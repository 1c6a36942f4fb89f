/*
 * A TextView that switches to the system medium sans-serif typeface in each of its constructors.
 */
package com.privedex.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TvRobotoMedium extends TextView {

    public TvRobotoMedium(Context context) {
        super(context);
        init();
    }

    public TvRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs after the super constructor, so it overrides any typeface or font family set
        // by XML attributes.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}

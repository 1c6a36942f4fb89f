/*
 * An ImageView whose image level sets the background of its grandparent: control_item_bg for level
 * 0 and control_item_bg_white for any other level.
 */
package com.privedex.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.asasinfivetouch.controlcenter.R;

public class ImageViewRote extends ImageView {
    public ImageViewRote(@NonNull Context context) {
        super(context);
    }

    public ImageViewRote(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRote(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewRote(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Goes two levels up, so the view must sit inside a parent that itself has a View parent;
        // otherwise the call or the cast fails.
        if (level == 0) {
            ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg);
        } else {
            ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
        }
    }
}

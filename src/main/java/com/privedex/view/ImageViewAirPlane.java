/*
 * An ImageView whose image level also recolours its parent: level 0 gives the parent the off
 * background, and any other level gives it the orange one. Calls need the view attached inside a
 * parent that is a View, since getParent() is cast to View.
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

public class ImageViewAirPlane extends ImageView {

    public ImageViewAirPlane(@NonNull Context context) {
        super(context);
    }

    public ImageViewAirPlane(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAirPlane(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewAirPlane(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Any non-zero level, negative ones included, counts as on; the cast requires a View
        // parent, and with no parent the call throws.
        if (level == 0) {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_off);
        } else {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_orange);
        }
    }
}

/*
 * An ImageView whose image level switches its icon, tint and parent background together. Level 0
 * shows ic_flash tinted white on the control_item_bg parent background; any other level shows
 * ic_flash_on tinted icon_flash_on on the white background. The parent must be a View, since
 * getParent() is cast.
 */
package com.privedex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.asasinfivetouch.controlcenter.R;

public class ImageViewFlash extends ImageView {



    public ImageViewFlash(@NonNull Context context) {
        super(context);
    }

    public ImageViewFlash(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFlash(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewFlash(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        if (level == 0) {
            // setImageResource replaces the drawable, so the tint on the next line must follow it
            // to reach the new drawable from getDrawable.
            setImageResource(R.drawable.ic_flash);
            getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg);
        } else {
            // Any non-zero level, negative ones included, selects the on icon, tint and
            // background.
            setImageResource(R.drawable.ic_flash_on);
            getDrawable().setColorFilter(getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
        }
    }
}

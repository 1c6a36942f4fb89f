/*
 * An ImageView that sets its own background from its image level: the off circle background for
 * level 0 and the orange one for any other level, so it works without any particular parent.
 */
package com.privedex.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.asasinfivetouch.controlcenter.R;

public class ImageViewAutoBrightness extends ImageView {
    public ImageViewAutoBrightness(@NonNull Context context) {
        super(context);
    }

    public ImageViewAutoBrightness(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAutoBrightness(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewAutoBrightness(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Unlike ImageViewAirPlane, this changes the view's own background rather than its
        // parent's; any non-zero level counts as on.
        if (level == 0) {
            setBackgroundResource(R.drawable.control_item_setting_bg_off_cricle);
        } else {
            setBackgroundResource(R.drawable.control_item_setting_bg_orange);
        }
    }
}

/*
 * A RadioButton that switches its button image between a checked and an unchecked drawable, both
 * loaded and tinted once by initView from every constructor. The setChecked override installs the
 * drawable for the new state and then delegates to the superclass, so any change of checked state
 * also changes the image.
 */
package com.privedex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.asasinfivetouch.controlcenter.R;

public class ExtendRadioButton extends RadioButton {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr,

                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendRadioButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        cbDrawableOn = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_checked_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_unchecked_white_24dp);

        // Both states use the same tint, so checked and unchecked differ only in the icon's shape.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.SRC_ATOP);//设置染色
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.SRC_ATOP);//设置染色

        setButtonDrawable(cbDrawableOn);
        // If the superclass constructor calls setChecked, the drawable fields are still null then,
        // so the current state is reapplied here to install the matching drawable.
        setChecked(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable is swapped before super.setChecked, so the image and the stored state
        // change in the same call.
        if (checked) {
            setButtonDrawable(cbDrawableOn);
        } else {
            setButtonDrawable(cbDrawableOff);
        }
        super.setChecked(checked);
    }
}

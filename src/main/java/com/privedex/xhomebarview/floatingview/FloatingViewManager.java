package com.privedex.xhomebarview.floatingview;

import android.content.Context;

import com.privedex.screenrecording.view.RecordingFloatingViewManager;

// The bar's manager: the same window handling as the record control's
public class FloatingViewManager extends RecordingFloatingViewManager {

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        super(context, listener);
    }
}

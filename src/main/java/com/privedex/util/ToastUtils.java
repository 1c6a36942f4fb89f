/*
 * Shows a toast built on the application context of whatever context is passed.
 */
package com.privedex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}

/*
 * Reads and writes the system auto-rotate setting as 1 or 0.
 */
package com.privedex.controller;

import android.content.Context;
import android.provider.Settings;

public class RotateController {

    private Context mContext;

    public RotateController(Context context) {
        this.mContext = context;
    }

    // 1: auto-rotate on, 0: rotation locked
    public int isRotate() {
        // Any stored value other than 1, or a missing one, reads as 0.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 1 : 0;
    }

    public void setRotateSetting(int rotate) {
        // Writing System settings needs the WRITE_SETTINGS permission.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotate);
    }
}

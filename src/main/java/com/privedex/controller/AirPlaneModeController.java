/*
 * Reads the global airplane-mode setting and sends the user to its system settings screen.
 */
package com.privedex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirPlaneModeController {

    private Context mContext;

    public AirPlaneModeController(Context context) {
        this.mContext = context;
    }

    public boolean isAirplane() {
        // The setting holds a nonzero value while airplane mode is on; a missing value falls back
        // to 0, which reads as false.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    // apps may not switch airplane mode themselves: open its settings
    public void gotoAirplaneSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // NEW_TASK lets startActivity work from a non-activity context such as a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

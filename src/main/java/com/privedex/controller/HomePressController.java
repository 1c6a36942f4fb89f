/*
 * Shows the home screen by starting the launcher's main activity.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;

public class HomePressController {

    private Context mContext;

    public HomePressController(Context context) {
        this.mContext = context;
    }

    public void handleHomePress() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when mContext isn't an activity, such as a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

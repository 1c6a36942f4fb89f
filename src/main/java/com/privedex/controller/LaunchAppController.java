/*
 * Opens another app either by its launch intent or by an explicit package and activity pair, and
 * shows a short failure toast when neither can start.
 */
package com.privedex.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.privedex.util.ToastUtils;

public class LaunchAppController {

    private Context mContext;

    public LaunchAppController(Context context) {
        this.mContext = context;
    }

    public void launchApp(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // The package manager returns null when the package is missing or has no launcher
        // activity.
        if (intent == null) {
            ToastUtils.showToast(mContext, "Failed", Toast.LENGTH_SHORT);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void launchApp(String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An explicit component can name an activity that doesn't exist, so the start is caught
        // and turned into the failure toast.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mContext, "Failed", Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Starts the control center service on a received broadcast. This happens only if the stored
 * "is_enable" flag is true, which it is by default when unset, and both the overlay and the
 * write-settings permissions are granted.
 */
package com.privedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.privedex.activity.MainActivity;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.util.AppUtils;
import com.privedex.util.Utils;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferencesUtils.getInstance(context).getBoolean("is_enable", true)) {
            if (!MainActivity.isSystemAlertPermissionGranted(context)
                    || !AppUtils.checkIsCanWriteSetting(context)) {
                return;
            }
            Intent serviceIntent = new Intent(context, ControlCenterService.class);

            serviceIntent.setAction("com.cc.foregroundservice.action.startforeground");

            // When this check is true, ContextCompat.startForegroundService is used, and the
            // service must then call startForeground soon after. Otherwise a plain startService is
            // used.
            if (Utils.isAndroid26()) {
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}

package com.privedex.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.privedex.util.Utils;

/**
 * Keeps the lock screen receiver registered while the app runs
 */
public class ScreenOnOffService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Utils.isAndroid26()) {
            // started by each service; the services unregister it when they stop, so register it anew (never twice)
            try {
                unregisterReceiver(ScreenOnOffReceiver.newInstance());
            } catch (IllegalArgumentException e) {
            }
            registerReceiver(ScreenOnOffReceiver.newInstance(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utils.isAndroid26()) {
            try {
                unregisterReceiver(ScreenOnOffReceiver.newInstance());
            } catch (IllegalArgumentException e) {
            }
        }
    }
}

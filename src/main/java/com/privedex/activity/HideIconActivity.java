/*
 * Opens no screen of its own: when the overlay permission is granted it sends ControlCenterService
 * the start-foreground action with is_show_icon set to false, and in every case it finishes at
 * once.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privedex.service.ControlCenterService;

public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent notificationIntent = new Intent(this, ControlCenterService.class);
        notificationIntent.setAction("com.cc.foregroundservice.action.startforeground");
        notificationIntent.putExtra("is_show_icon", false);

        if (!MainActivity.isSystemAlertPermissionGranted(this)) {
            finish();
            return;
        }
        startService(notificationIntent);

        finish();
    }
}

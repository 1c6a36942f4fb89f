/*
 * Reports Wi-Fi as 1 or 0 and flips it on or off.
 */
package com.privedex.controller;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiController {

    private WifiManager wifiManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // 1: on, 0: off
    public int isWifiEnable() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void switchWifi() {
        // Each call inverts the current state, so two calls in a row restore it.
        wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
    }
}

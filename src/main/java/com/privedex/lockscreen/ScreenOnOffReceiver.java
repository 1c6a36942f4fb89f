package com.privedex.lockscreen;

import com.privedex.service.PlugInControlReceiver;

/**
 * Power connected receiver registered at run time (Android 8 no longer delivers it to the manifest receiver)
 */
public class ScreenOnOffReceiver extends PlugInControlReceiver {
    private static ScreenOnOffReceiver instance;

    public static ScreenOnOffReceiver newInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }
}

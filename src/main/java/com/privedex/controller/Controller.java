/*
 * Holds one instance of each feature controller (notifications, app launch, home, sound, Wi-Fi,
 * Bluetooth, airplane mode, rotation, RAM, flashlight, brightness, volume, do-not-disturb) behind
 * a process-wide singleton, all built from the same context. Callers get a controller through its
 * getter and call it directly. It also opens settings screens and switches the global auto-sync
 * flag itself.
 */
package com.privedex.controller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.privedex.util.ToastUtils;

public class Controller {

    private Context mContext;

    private ExpandNotificationController expandNotificationController;
    private LaunchAppController launchAppController;
    private HomePressController homePressController;
    private SoundModeController soundModeController;
    private WifiController wifiController;
    private BlueToothController blueToothController;
    private AirPlaneModeController airPlaneModeController;
    private RotateController rotateController;
    private ClearRamController clearRamController;
    private FlashlightController flashlightController;
    private BrightnessController brightnessController;
    private VolumeController volumeController;
    private DisturbModeController disturbModeController;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Controller instance;

    /**
     * The context from the first call is the one kept; contexts passed on later calls are ignored,
     * so an application context is the one to pass.
     */
    public static Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    private Controller(Context context) {
        this.mContext = context;

        // The notification controller is the only one built without the context.
        expandNotificationController = new ExpandNotificationController();
        launchAppController = new LaunchAppController(context);
        homePressController = new HomePressController(context);
        soundModeController = new SoundModeController(context);
        wifiController = new WifiController(context);
        blueToothController = new BlueToothController(context);
        airPlaneModeController = new AirPlaneModeController(context);
        rotateController = new RotateController(context);
        clearRamController = new ClearRamController(context);
        flashlightController = new FlashlightController(context);
        brightnessController = new BrightnessController(context);
        volumeController = new VolumeController(context);
        disturbModeController = new DisturbModeController(context);
    }

    public LaunchAppController getLaunchAppController() {
        return launchAppController;
    }

    public HomePressController getHomePressController() {
        return homePressController;
    }

    public ExpandNotificationController getExpandNotificationController() {
        return expandNotificationController;
    }

    public SoundModeController getSoundModeController() {
        return soundModeController;
    }

    public WifiController getWifiController() {
        return wifiController;
    }

    public BlueToothController getBlueToothController() {
        return blueToothController;
    }

    public AirPlaneModeController getAirPlaneModeController() {
        return airPlaneModeController;
    }

    public RotateController getRotateController() {
        return rotateController;
    }

    public ClearRamController getClearRamController() {
        return clearRamController;
    }

    public FlashlightController getFlashlightController() {
        return flashlightController;
    }

    public BrightnessController getBrightnessController() {
        return brightnessController;
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    public DisturbModeController getDisturbModeController() {
        return disturbModeController;
    }

    public void gotoSetting() {
        // This action string is the one Settings.ACTION_SETTINGS holds, and it opens the main
        // settings screen.
        Intent intent = new Intent("android.settings.SETTINGS");
        // The new-task flag is needed because the stored context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void gotoMobileDataSetting() {
        Intent intent = new Intent();
        // Names the data-usage activity of the stock Settings package by component; where a device
        // lacks it, the catch below shows a "Failed" toast.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mContext, "Failed", Toast.LENGTH_SHORT);
        }
    }

    public void setAutoSync() {
        // Flips the global auto-sync flag to the opposite of its current value; this needs the
        // WRITE_SYNC_SETTINGS permission.
        ContentResolver.setMasterSyncAutomatically(!isAutoSync());
    }

    public boolean isAutoSync() {
        return ContentResolver.getMasterSyncAutomatically();
    }

}

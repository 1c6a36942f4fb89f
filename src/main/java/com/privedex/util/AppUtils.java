package com.privedex.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.RequestPermissionActivity;
import com.privedex.database.Constants;
import com.privedex.service.ControlCenterService;

public class AppUtils {

    /**
     * Returns true when the package manager knows the package under that name.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Asks for a runtime permission from outside an activity
    public static void requestPermission(Context context, String permission) {
        requestPermission(context, permission, false);
    }

    // recording: a grant goes on to the floating screen recorder instead of a screenshot
    public static void requestPermission(Context context, String permission, boolean recording) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        // NEW_TASK lets a service or other non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RequestPermissionActivity.PERMISSION_EXTRA, permission);
        intent.putExtra(RequestPermissionActivity.RECORDING_EXTRA, recording);
        context.startActivity(intent);
    }

    public static boolean checkIsCanWriteSetting(Context context) {
        // Before Android 6, WRITE_SETTINGS is granted at install, so this is always true there.
        return !Utils.isAndroid23() || Settings.System.canWrite(context);
    }

    public static void openAndroidPermissionsMenu(Context context) {
        // The "package:" URI opens the write-settings screen for this app alone.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkIsNotificationAccess(Context context) {
        // A null value means no listener is enabled. Otherwise any entry whose text includes this
        // package name counts as access.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Do-not-disturb changes need notification policy access from Android 6 on; opens its screen when missing
    public static boolean checkDisturbPermission(Context context) {
        // A false result also opens the access screen, so callers leave the setting unchanged
        // rather than retry.
        if (!Utils.isAndroid23()) return true;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) return true;
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChanelID(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(ControlCenterService.CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    // Tells the running service to reload the chosen shortcuts
    public static void startServiceUpdate(Context context) {
        Intent intent = new Intent(context, ControlCenterService.class);
        intent.setAction(Constants.INTENT_ACTION.UPDATE_DATA_ACTION);
        // startService also starts the service if it is not running.
        context.startService(intent);
    }
}

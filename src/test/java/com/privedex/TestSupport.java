package com.privedex;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: clears the app's singletons between tests, leaves nothing granted, and grants the special permissions the app asks for. */
public class TestSupport {

    /**
     * Each pair is a class and its static field. Setting it to null makes the next getInstance
     * build a fresh object. A renamed class or field makes reset throw.
     */
    private static final String[][] SINGLETONS = {
            {"com.privedex.database.AppPreferencesUtils", "instance"},
            {"com.privedex.database.SharedPreferenceUtils", "instance"},
            {"com.privedex.database.DatabaseManager", "instance"},
            {"com.privedex.controller.Controller", "instance"},
            {"com.privedex.controller.ScreenShotController", "instance"},
            {"com.privedex.service.NavigationService", "navigationService"},
    };

    /** Also puts write settings back to following the WRITE_SETTINGS grant, as on a device (Robolectric allows it by default). */
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_DEFAULT makes canWrite follow the WRITE_SETTINGS grant, so it stays false until
        // grantSpecialPermissions runs.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The receiver is null because the fields are static.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draw over apps, write settings and notification access, as the user grants them in the system screens. */
    public static void grantSpecialPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The value is package/class, which checkIsNotificationAccess finds by the package name.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.privedex.service.NotificationListener");
    }
}

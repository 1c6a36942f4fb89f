package com.privedex.lockscreen;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the service as ControlCenterService does, then plugs the charger; returns the activity it opened.
     *  (Robolectric also delivers to the manifest PlugInControlReceiver, which Android 8+ no longer does.) */
    private Intent powerConnected() {
        // The service is built and started before the broadcast so its receiver is registered when
        // the charger event arrives. Each call builds a fresh service instance.
        Robolectric.buildService(ScreenOnOffService.class).create().startCommand(0, 1);
        // Drops activities started earlier, so the result is only what the charger broadcast
        // opened, or null if it opened nothing.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcasts are delivered on the main looper; nothing has been received until it is
        // idled.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void powerConnectedOpensLockScreen() {
        Intent started = powerConnected();
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // This compares by identity, so it passes only if newInstance() returns the same
            // receiver object the service registered.
            registered |= wrapper.getBroadcastReceiver() == ScreenOnOffReceiver.newInstance()
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_POWER_CONNECTED);
        }
        assertTrue(registered);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void premiumOrOtherAppInstalledOpensNothing() {
        SharedPreferenceUtils.getInstance(app).setBoolean("is_premium", true);
        assertNull(powerConnected());

        // Premium is cleared first so the second half checks the installed-package condition on
        // its own.
        SharedPreferenceUtils.getInstance(app).setBoolean("is_premium", false);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.att.assistivetouch2";
        shadowOf(app.getPackageManager()).installPackage(other);
        assertNull(powerConnected());
    }

    @Test
    public void lockScreenShowsBatteryTimeAndUnlocksOnSwipe() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager opens on page 1 of 2, so page 0 is the swipe target that unlocks.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());

        // Battery extras use platform units. A temperature of 312 (tenths of a degree) is shown as
        // "31°C", and a voltage of 4200 mV as "4.20V".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals("85%", ((TextView) activity.findViewById(R.id.fragment_lockscreen_tvBattery)).getText().toString());
        assertEquals("31°C", ((TextView) activity.findViewById(R.id.tvTemp)).getText().toString());
        assertEquals("4.20V", ((TextView) activity.findViewById(R.id.tvVol)).getText().toString());
        // 80..94 % charging: the second state ("continuous") shimmers
        assertFalse(((ShimmerFrameLayout) activity.findViewById(R.id.shimmer_view_container_1)).isAnimationStarted());
        assertTrue(((ShimmerFrameLayout) activity.findViewById(R.id.shimmer_view_container_2)).isAnimationStarted());
        assertFalse(((ShimmerFrameLayout) activity.findViewById(R.id.shimmer_view_container_3)).isAnimationStarted());

        TextView time = activity.findViewById(R.id.fragment_lockscreen_tvTime);
        // The text is blanked so the check below proves the tick rewrote it.
        time.setText("");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

        assertFalse(activity.isFinishing());
        // There is no idle before the check, so the activity must finish synchronously on the page
        // change.
        pager.setCurrentItem(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingCheckboxTurnsLockScreenOff() {
        SettingLockScreenActivity activity = Robolectric.buildActivity(SettingLockScreenActivity.class).setup().get();
        CheckBox checkBox = activity.findViewById(R.id.activity_setting_lockscreen_checkbox);
        // The lock screen is on by default.
        assertTrue(checkBox.isChecked());

        // The click goes to the container, not the checkbox, and the container toggles the box.
        activity.findViewById(R.id.activity_setting_lockscreen_container).performClick();

        assertFalse(checkBox.isChecked());
        // The default passed is true, so reading false proves false was stored.
        assertFalse(SharedPreferenceUtils.getInstance(app).getBoolean("is_lock_screen", true));
        assertFalse(AppPreferencesUtils.isScreenLock(app));
        assertNull(powerConnected());
    }
}

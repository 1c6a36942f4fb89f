package com.privedex.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.SharedPreferenceUtils;
import com.privedex.dialog.AdsDialog;
import com.privedex.dialog.PermissionDialog;
import com.privedex.dialog.RewardVideoDialog;
import com.privedex.dialog.VipUpgradeDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.view.ExtendCheckBox;
import com.privedex.view.ExtendRadioButton;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The action MainActivity puts on every service start; resend asserts it before delivering.
     */
    private static final String START = "com.cc.foregroundservice.action.startforeground";
    private Application app;
    private AppPreferencesUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    // The next start sent to ControlCenterService (the service itself also starts ScreenOnOffService)
    private Intent nextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips starts of other services. Returns null once the queue is empty, which callers
        // assert as "no start sent".
        while (intent != null && !ControlCenterService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    // Runs the start action the screen just re-sent through the running service
    private void resend(ServiceController<ControlCenterService> service, int startId) {
        Intent start = nextService();
        assertEquals(START, start.getAction());
        service.withIntent(start).startCommand(0, startId);
    }

    private FloatingView bar() {
        // Null when no bar is attached; the hide-icon assertions rely on that.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingView) return (FloatingView) view;
        }
        return null;
    }

    @Test
    public void splashOpensMainWhosePermissionDialogOpensEachMissingScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Each pass grants one more permission, so the dialog's OK opens the next missing screen
        // in this order.
        String[] screens = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"};
        for (int i = 0; i < screens.length; i++) {
            if (i == 1) ShadowSettings.setCanDrawOverlays(true);
            if (i == 2) shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
            MainActivity main = launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PermissionDialog);
            click(dialog, R.id.btOK);
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i], screen.getAction());
            if (i < 2) {
                // Only the overlay and write-settings screens carry a package: URI; the
                // notification-listener screen is not checked for one.
                assertEquals("package:" + app.getPackageName(), screen.getDataString());
                // No service start is sent while overlay or write settings is still missing.
                assertNull("no service without overlay and write settings", nextService());
            }
        }
    }

    @Test
    public void switchStartsServiceInForegroundAndStopsIt() {
        TestSupport.grantSpecialPermissions();
        prefs.setBoolean("is_enable", false);
        MainActivity main = launch();
        // Disabled and fully permitted: no dialog and no service start on launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextService());

        main.findViewById(R.id.main_sw_enable).performClick();
        assertTrue(prefs.getBoolean("is_enable", false));
        Intent start = nextService();
        assertEquals(START, start.getAction());
        ServiceController<ControlCenterService> service =
                Robolectric.buildService(ControlCenterService.class, start).create().startCommand(0, 1);
        // The service must go foreground with notification id 101.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(bar());

        main.findViewById(R.id.main_sw_enable).performClick();
        assertFalse(prefs.getBoolean("is_enable", true));
        // Switching off sends a start to the running service, which then leaves the foreground and
        // stops itself.
        service.withIntent(nextService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void newPositionAndWidthReachRunningService() {
        TestSupport.grantSpecialPermissions();
        MainActivity main = launch();
        ServiceController<ControlCenterService> service =
                Robolectric.buildService(ControlCenterService.class, nextService()).create().startCommand(0, 1);
        // Initial bar length. On the right edge the bar is vertical, so its height must equal this
        // former width.
        int length = bar().getWindowLayoutParams().width;

        main.findViewById(R.id.main_rb_right).performClick();
        assertEquals(2, prefs.getInt("bar_position", 0));
        resend(service, 2);
        ImageView icon = (ImageView) bar().findViewById(R.id.floatingview_icon);
        assertEquals(R.drawable.cc_bar_right, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(length, bar().getWindowLayoutParams().height);

        SeekBar width = (SeekBar) main.findViewById(R.id.main_sb_width);
        long now = SystemClock.uptimeMillis();
        // Touches at 90% of the bar. A progress above the default 50 shows the touch moved it.
        float x = width.getWidth() * 0.9f;
        width.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        width.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(width.getProgress() > 50);
        assertEquals(width.getProgress(), prefs.getInt("floatingview_width", 50));
        resend(service, 3);
        // A wider setting gives a longer bar.
        assertTrue(bar().getWindowLayoutParams().height > length);
    }

    @Test
    public void checkBoxAndRadioButtonKeepTheStateTheirLayoutDeclares() {
        // The checked attribute from a layout must survive the custom constructors.
        AttributeSet checked = Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build();
        assertTrue(new ExtendCheckBox(app, checked).isChecked());
        assertTrue(new ExtendRadioButton(app, checked).isChecked());
    }

    @Test
    public void upgradeAnswersUnpaidAndStoredVipFlagsDoNotOutliveIt() {
        // Flags stored before launch must be cleared by MainActivity, including the static
        // mIsPremium.
        AppPreferencesUtils.setVIP(app, true);
        SharedPreferenceUtils.getInstance(app).setBoolean("is_premium", true);
        MainActivity main = launch();
        assertFalse(MainActivity.mIsPremium);
        assertFalse(AppPreferencesUtils.isVIP(app));
        assertFalse(SharedPreferenceUtils.getInstance(app).getBoolean("is_premium", true));

        main.findViewById(R.id.main_vip_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipUpgradeDialog);
        click(dialog, R.id.btRate);
        assertEquals(main.getString(R.string.str_main_upgrade_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferencesUtils.isVIP(app));
        // After the upgrade toast, locked rows still offer the reward video.
        main.findViewById(R.id.action_up_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardVideoDialog);
    }

    @Test
    public void backShowsAdsDialogWhoseCancelFinishes() {
        TestSupport.grantSpecialPermissions();
        MainActivity main = launch();
        // Back only shows the dialog; the activity finishes on cancel, not before.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdsDialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        click(dialog, R.id.ads_dialog_btCancle);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationShowAndHideActivitiesToggleBar() {
        TestSupport.grantSpecialPermissions();
        // Started directly, without MainActivity.
        ServiceController<ControlCenterService> service =
                Robolectric.buildService(ControlCenterService.class, new Intent(START)).create().startCommand(0, 1);
        assertNotNull(bar());

        Robolectric.buildActivity(HideIconActivity.class).setup();
        resend(service, 2);
        assertNull(bar());

        ShowIconActivity show = Robolectric.buildActivity(ShowIconActivity.class).setup().get();
        assertTrue(show.isFinishing());
        resend(service, 3);
        assertNotNull(bar());

        ShadowSettings.setCanDrawOverlays(false);
        // Cleared so that only starts sent by this HideIconActivity count. Without overlay
        // permission it must send none.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(HideIconActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}

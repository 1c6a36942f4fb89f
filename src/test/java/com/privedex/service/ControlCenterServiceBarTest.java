package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.DatabaseManager;
import com.privedex.xhomebarview.floatingview.FloatingView;
import com.privedex.xhomebarview.floatingview.FullscreenObserverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterServiceBarTest {
    /**
     * This is the same action AutoStart sends on boot.
     */
    private static final String START = "com.cc.foregroundservice.action.startforeground";
    private Application app;
    private AppPreferencesUtils prefs;
    /**
     * One down time is shared by every event of a gesture, as gesture detection expects.
     */
    private long downTime;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
    }

    private ServiceController<ControlCenterService> start(String action) {
        return Robolectric.buildService(ControlCenterService.class, new Intent(action)).create().startCommand(0, 1);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        // SystemClock follows Robolectric's clock, so idle() between DOWN and UP lengthens the
        // press by that much.
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 10);
        touch(view, MotionEvent.ACTION_UP, 50, 10);
    }

    private void idle(long ms) {
        // Advances the clock and runs every task that falls due. A tap needs a 300 ms idle to
        // resolve, because a click is only run once no second tap can follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        // Some actions open an intent by action string with no component, such as accessibility
        // settings.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void startPutsBarOnBottomEdgeWithForegroundNotification() {
        ControlCenterService service = start(START).get();
        FloatingView bar = window(FloatingView.class);
        assertNotNull(bar);
        assertNotNull(window(FullscreenObserverView.class));
        assertEquals(View.VISIBLE, bar.getVisibility());
        WindowManager.LayoutParams params = bar.getWindowLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue(params.width > params.height);
        // Layout runs on the looper; sizes are compared only after idling.
        idle(100);
        assertEquals(params.width, bar.getWidth());
        assertEquals(params.height, bar.getHeight());
        assertEquals(0.5f, bar.getAlpha(), 0.01f);
        // The foreground notification must use id 101 and carry a custom content view.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification().contentView);
    }

    @Test
    public void sidePositionsPutBarOnThatEdgeWithItsIcon() {
        // Each case is {bar_position, edge gravity, bar icon}. Side bars are vertical, so height
        // exceeds width.
        int[][] cases = {{1, Gravity.LEFT, R.drawable.cc_bar_left}, {2, Gravity.RIGHT, R.drawable.cc_bar_right}};
        for (int[] c : cases) {
            prefs.setInt("bar_position", c[0]);
            ServiceController<ControlCenterService> controller = start(START);
            FloatingView bar = window(FloatingView.class);
            WindowManager.LayoutParams params = bar.getWindowLayoutParams();
            assertEquals(c[1] | Gravity.CENTER_VERTICAL, params.gravity);
            assertTrue(params.height > params.width);
            idle(100);
            assertEquals(params.height, bar.getHeight());
            ImageView icon = (ImageView) bar.findViewById(R.id.floatingview_icon);
            assertEquals(c[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Each bar is destroyed before the next case so window() cannot find the previous bar.
            controller.destroy();
        }
    }

    @Test
    public void tapRunsClickActionOnlyWhenVipOrUnlocked() {
        // action_down is the action run on a single tap.
        prefs.setInt("action_down", 1021);
        start(START);
        FloatingView bar = window(FloatingView.class);
        tap(bar);
        idle(300);
        // Without premium or is_one_click, a tap runs nothing.
        assertNull(nextActivity());

        prefs.setBoolean("is_premium", true);
        tap(bar);
        idle(300);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity());

        prefs.setBoolean("is_premium", false);
        // is_one_click alone unlocks the tap without premium.
        prefs.setBoolean("is_one_click", true);
        tap(bar);
        idle(300);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity());
    }

    @Test
    public void doubleTapRunsDoubleClickActionNotClickAction() {
        prefs.setBoolean("is_one_click", true);
        // On a double tap, action_left runs and action_down (the single tap action) must not.
        prefs.setInt("action_down", 1019);
        prefs.setInt("action_left", 1021);
        start(START);
        FloatingView bar = window(FloatingView.class);
        tap(bar);
        tap(bar);
        idle(300);
        // is_one_click does not unlock the double tap; it needs is_double_click.
        assertNull("locked double click runs nothing", nextActivity());

        prefs.setBoolean("is_double_click", true);
        tap(bar);
        tap(bar);
        idle(300);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity());
        // Exactly one activity is started: the double tap must not also fire the single tap
        // action.
        assertNull(nextActivity());
    }

    @Test
    public void longPressRunsLongClickActionAndReleaseDoesNotClick() {
        prefs.setBoolean("is_one_click", true);
        prefs.setInt("action_down", 1019);
        prefs.setInt("action_long_click", 1021);
        start(START);
        FloatingView bar = window(FloatingView.class);
        touch(bar, MotionEvent.ACTION_DOWN, 50, 10);
        // The press is held 50 ms past the long-press timeout.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(bar, MotionEvent.ACTION_UP, 50, 10);
        idle(300);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity());
        // Releasing after a long press must not also run the click action.
        assertNull(nextActivity());
    }

    @Test
    public void dragPastThresholdOpensPanelThatFollowsFinger() {
        start(START);
        FloatingView bar = window(FloatingView.class);
        // The drag threshold is 24 dp in pixels. Half of it upward opens nothing; twice it opens
        // the panel.
        float threshold = 24 * app.getResources().getDisplayMetrics().density;
        touch(bar, MotionEvent.ACTION_DOWN, 50, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 50, 10 - threshold / 2);
        assertNull(window(ControlCenterView.class));

        touch(bar, MotionEvent.ACTION_MOVE, 50, 10 - threshold * 2);
        ControlCenterView panel = window(ControlCenterView.class);
        assertNotNull(panel);
        View content = panel.findViewById(R.id.root_view);
        float before = content.getTranslationY();
        // Further drags after opening move the panel content with the finger.
        touch(bar, MotionEvent.ACTION_MOVE, 50, -300);
        assertNotEquals(before, content.getTranslationY(), 0.1f);
    }

    @Test
    public void hideInFullScreenHidesBarWhileObserverReportsFullScreen() {
        ServiceController<ControlCenterService> controller = start(START);
        FloatingView bar = window(FloatingView.class);
        FullscreenObserverView observer = window(FullscreenObserverView.class);
        // With default settings, a full-screen report leaves the bar visible.
        observer.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals("shown always by default", View.VISIBLE, bar.getVisibility());
        controller.destroy();

        prefs.setBoolean("hide_in_full_screen", true);
        start(START);
        idle(100);
        bar = window(FloatingView.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        observer = window(FullscreenObserverView.class);
        observer.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, bar.getVisibility());
        // A visibility of 0 (not full screen) shows the bar again.
        observer.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void updateActionsReloadShortcutsAndWallpaper() {
        ServiceController<ControlCenterService> controller = start(START);
        ControlCenterService service = controller.get();
        // Four favourites are set by default, and there is no wallpaper until one is stored.
        assertEquals(4, service.getActionListFavor().size());
        assertNull(service.getBmWallpaper());

        prefs.setString("list_key_app", "[{\"action\":1021}]");
        // Shortcuts are reloaded only on this action; startId 2 is the second command to the same
        // instance.
        controller.withIntent(new Intent("com.cc.foregroundservice.action.updatedata")).startCommand(0, 2);
        assertEquals(1, service.getActionListFavor().size());
        assertEquals(1021, service.getActionListFavor().get(0).getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 JPEG at quality 90, Base64-encoded, serves as both the plain and the blurred
        // wallpaper.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String image = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
        DatabaseManager.getInstance(app).initWallpaper();
        DatabaseManager.getInstance(app).updateWallpaper(image);
        DatabaseManager.getInstance(app).updateWallpaperBlur(image);
        controller.withIntent(new Intent("com.cc.foregroundservice.action.updatewallapper")).startCommand(0, 3);
        assertNotNull(service.getBmWallpaper());
        assertNotNull(service.getBmWallpaperBlur());
    }

    @Test
    public void stopActionStopsServiceAndItsWindowsGo() {
        ServiceController<ControlCenterService> controller = start(START);
        controller.withIntent(new Intent("com.cc.foregroundservice.action.stopforeground")).startCommand(0, 2);
        // Stopping clears both the started state and the foreground state. Windows remain until
        // destroy, which is why the window checks follow destroy().
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        controller.destroy();
        assertNull(window(FloatingView.class));
        assertNull(window(FullscreenObserverView.class));
    }

    @Test
    public void globalActionGoesToNavigationServiceOnlyWhenConnectedAndEnabled() {
        // Premium unlocks the tap so that only the navigation service decides where the global
        // action goes.
        prefs.setBoolean("is_premium", true);
        prefs.setInt("action_down", 1019);
        start(START);
        FloatingView bar = window(FloatingView.class);
        tap(bar);
        idle(300);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());

        NavigationService navigation = Robolectric.buildService(NavigationService.class).create().get();
        // Connecting the accessibility service is not enough; it must also be enabled in secure
        // settings.
        navigation.onServiceConnected();
        tap(bar);
        idle(300);
        assertEquals("connected but not enabled", Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Enabled services are listed as "package/fully.qualified.ClassName".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + NavigationService.class.getName());
        tap(bar);
        idle(300);
        // Once the service is connected and enabled, no settings screen opens; the action is
        // performed as a global action instead.
        assertNull(nextActivity());
        ShadowAccessibilityService shadow = Shadow.extract(navigation);
        assertEquals(AccessibilityService.GLOBAL_ACTION_RECENTS, (int) shadow.getGlobalActionsPerformed().get(0));
    }
}

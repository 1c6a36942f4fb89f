package com.privedex.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.dialog.ExitDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.view.AbsVerticalSeekBar;
import com.privedex.view.VerticalProgressBar;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the panel through the service's windows, with all special permissions granted but no
 * notification policy access.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterPanelTest {
    private Application app;
    private ContentResolver resolver;
    private AudioManager audio;
    private ControlCenterView panel;
    /**
     * Number of windows before the panel opens.
     */
    private int barWindows;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(View v, int action, float y) {
        // x is always 10; only y matters for the vertical bars.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    // starts the service and opens the panel with the bar's drag gesture
    private void openPanel() {
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0); // shown on the ringtone slider, must not be written back
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class,
                new Intent("com.cc.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        barWindows = windows().size();
        FloatingView bar = null;
        for (View v : windows()) if (v instanceof FloatingView) bar = (FloatingView) v;
        // Down at y 10 then move to y -200 is an upward drag of 210 px, which opens the panel.
        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_MOVE, -200);
        // Lets the posted open run.
        idle(100);
        panel = service.getControlCenterView();
        assertTrue(windows().contains(panel));
        // Two windows are added: the panel and its wallpaper.
        assertEquals("panel and its wallpaper", barWindows + 2, windows().size());
        assertNull("opening writes nothing and asks for nothing", shadowOf(app).getNextStartedActivity());
    }

    private <T extends View> T find(int id) {
        return (T) panel.findViewById(id);
    }

    private int level(int id) {
        return ((ImageView) find(id)).getDrawable().getLevel();
    }

    private void click(int id) {
        assertTrue(find(id).performClick());
        // One second lets animations and delayed updates finish.
        idle(1000);
    }

    private void drag(int id, boolean toTop) {
        View bar = find(id);
        // Starts at the bottom, progress 0. Ending at y 0 gives the maximum; ending at half the
        // height gives half.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        touch(bar, MotionEvent.ACTION_MOVE, toTop ? 0 : bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, toTop ? 0 : bar.getHeight() / 2f);
    }

    private void longPress(int id) {
        View bar = find(id);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        // Held for one second, longer than the system long-press timeout.
        idle(1000);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight());
        idle(1000);
    }

    private int setting(String key) {
        // -1 tells an unset value from a written one.
        return Settings.System.getInt(resolver, key, -1);
    }

    @Test
    public void togglesSwitchSystemStateAndTheirIcons() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        openPanel();
        // Icon level 0 means off and 1 means on.
        assertEquals(0, level(R.id.top_iv_13));
        // The rotation icon is inverted: level 0 while auto-rotation is on.
        assertEquals("rotation unlocked", 0, level(R.id.center_iv_11));

        click(R.id.top_container_13);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, level(R.id.top_iv_13));
        click(R.id.top_container_13);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0, level(R.id.top_iv_13));

        // Bluetooth's start state is not set, so the expectation follows from whatever it is.
        boolean bt = bluetooth.isEnabled();
        click(R.id.top_container_14);
        assertEquals(!bt, bluetooth.isEnabled());
        assertEquals(bt ? 0 : 1, level(R.id.top_iv_14));

        click(R.id.top_container_12);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(1, level(R.id.top_iv_12));

        click(R.id.center_container_11);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("rotation locked", 1, level(R.id.center_iv_11));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        click(R.id.center_container_12);
        // Without policy access the toggle changes nothing and opens the access screen instead.
        assertEquals("no policy access: unchanged", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        click(R.id.center_container_12);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(R.id.center_container_12);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void airplaneOpensItsSettingsAndDismisses() {
        openPanel();
        click(R.id.top_container_11);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The panel and its wallpaper are gone; only the bar's windows are left.
        assertEquals(barWindows, windows().size());
    }

    @Test
    public void brightnessSliderWritesBrightnessAndLongPressOpensLargeSliderWithAuto() {
        // Starting in automatic shows that a drag switches brightness to manual.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        openPanel();
        drag(R.id.sb_brightness, true);
        // A drag to the top writes 250.
        assertEquals(250, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));

        longPress(R.id.sb_brightness);
        assertEquals(View.VISIBLE, find(R.id.brightness_expand_container).getVisibility());
        drag(R.id.sb_brightness_expand, false);
        // Half way on the large slider writes 120.
        assertEquals(120, setting(Settings.System.SCREEN_BRIGHTNESS));
        click(R.id.iv_auto_brightness);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, level(R.id.iv_auto_brightness));
        click(R.id.iv_auto_brightness);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, level(R.id.iv_auto_brightness));

        click(R.id.brightness_expand_container);
        assertEquals(View.GONE, find(R.id.brightness_expand_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.root_view).getVisibility());
    }

    @Test
    public void barsBuiltByALayoutFillTheirSizeAndTakeTouches() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@drawable/panel_seekbar_progress").build();
        VerticalProgressBar progressBar = new VerticalProgressBar(app, attrs);
        progressBar.layout(0, 0, 40, 200);
        assertEquals(new Rect(0, 0, 40, 200), progressBar.getProgressDrawable().getBounds());

        AbsVerticalSeekBar seekBar = new AbsVerticalSeekBar(app, attrs);
        seekBar.layout(0, 0, 40, 200);
        touch(seekBar, MotionEvent.ACTION_DOWN, 0);
        touch(seekBar, MotionEvent.ACTION_UP, 0);
        // A touch at y 0, the top, sets the default max of 100.
        assertEquals(100, seekBar.getProgress());
    }

    @Test
    public void volumeSliderAndLongPressStreamSlidersSetTheirStreams() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        openPanel();
        drag(R.id.sb_volume, false);
        // Half of max in integer math. With max 15 this gives 7.
        assertEquals(50 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        longPress(R.id.sb_volume);
        assertEquals(View.VISIBLE, find(R.id.sound_expand_container).getVisibility());
        drag(R.id.sb_sound_music_expand, true);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(R.id.sb_sound_notification_expand, true);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        int ring = audio.getStreamVolume(AudioManager.STREAM_RING);
        drag(R.id.sb_sound_ringtone_expand, false);
        // The ringtone stream also needs policy access; without it the volume stays put.
        assertEquals("no policy access: unchanged", ring, audio.getStreamVolume(AudioManager.STREAM_RING));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        drag(R.id.sb_sound_ringtone_expand, true);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void eachScreenTimeoutChoiceIsWrittenAndShownChosen() {
        int[] ids = {R.id.tv_screen_timeout_1, R.id.tv_screen_timeout_2, R.id.tv_screen_timeout_3,
                R.id.tv_screen_timeout_4, R.id.tv_screen_timeout_5, R.id.tv_screen_timeout_6};
        // 15 s, 30 s, 1 min, 2 min, 5 min and 10 min, in milliseconds.
        int[] millis = {15000, 30000, 60000, 120000, 300000, 600000};
        openPanel();
        // The chosen entry is drawn at 20sp. The test compares exact pixel sizes.
        float chosen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics());
        for (int i = 0; i < ids.length; i++) {
            click(R.id.center_container_13);
            assertEquals(View.VISIBLE, find(R.id.screen_timeout_container).getVisibility());
            click(ids[i]);
            assertEquals(millis[i], setting(Settings.System.SCREEN_OFF_TIMEOUT));
            for (int j = 0; j < ids.length; j++) {
                // Exactly the chosen entry has the larger size.
                assertEquals(i == j, ((TextView) find(ids[j])).getTextSize() == chosen);
            }
        }
    }

    @Test
    public void tapOutsideOrBackSlidesOutRemovesWindowsAndAsksForRatingUntilRated() {
        openPanel();
        View outside = find(R.id.root_view_parent);
        touch(outside, MotionEvent.ACTION_DOWN, 10);
        touch(outside, MotionEvent.ACTION_UP, 10);
        // The slide-out animation has started.
        assertTrue(find(R.id.root_view).getAnimation() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While not rated, the rate dialog opens as the panel slides out.
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        idle(1000);
        assertFalse(windows().contains(panel));
        // The dialog is counted as a window of its own.
        assertEquals("only the rate dialog is left", barWindows + 1, windows().size());

        // btNever stores RATED as true and closes the dialog.
        dialog.findViewById(R.id.btNever).performClick();
        assertTrue(AppPreferencesUtils.getInstance(app).getBoolean(ExitDialog.RATED, false));
        assertEquals(barWindows, windows().size());
        openPanel();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(barWindows, windows().size());
        // The same dialog object as before means no new one was shown.
        assertTrue("rated: no new rate dialog", ShadowDialog.getLatestDialog() == dialog);
    }
}

package com.privedex.controller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.activity.ControlCenterView;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.receiver.MusicControllerReceiver;
import com.privedex.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the panel's music card: text from music broadcasts and media sessions, and
 * where play, next and previous go.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {
    private Application app;
    private ControlCenterView panel;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = RuntimeEnvironment.getApplication();
        // the bar's swipe-up action: onCreate registers the music sources, showControlCenter asks again
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class,
                new Intent("com.controlcenter.action.show")).create().startCommand(0, 1).get();
        // Runs the work the start command posted before the panel is checked.
        ShadowLooper.idleMainLooper();
        panel = service.getControlCenterView();
        assertTrue(panel.isShowing());
    }

    private void assertCard(String title, String artist) {
        // Idling first lets posted updates reach the card before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(title, ((TextView) panel.findViewById(R.id.music_tv_first)).getText().toString());
        assertEquals(artist, ((TextView) panel.findViewById(R.id.music_tv_second)).getText().toString());
    }

    private int playIconAfter(MediaController controller, int state) {
        // State at position 0 and speed 1; only the state decides the icon returned.
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(state, 0, 1f).build());
        ShadowLooper.idleMainLooper();
        return shadowOf(((ImageView) panel.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private static String describe(List<KeyEvent> keys) {
        StringBuilder text = new StringBuilder();
        for (KeyEvent key : keys) {
            // Each event becomes "down <code> " or "up <code> ", trailing space included, so the
            // result compares directly with pressed().
            text.append(key.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ").append(key.getKeyCode()).append(' ');
        }
        return text.toString();
    }

    /** Each key pressed: down then up. */
    private static String pressed(int... codes) {
        StringBuilder text = new StringBuilder();
        for (int code : codes) {
            text.append("down ").append(code).append(" up ").append(code).append(' ');
        }
        return text.toString();
    }

    @Test
    public void musicBroadcastUpdatesCardOnce() {
        int registrations = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MusicControllerReceiver) registrations++;
        }
        // onCreate and showControlCenter both register the music sources, yet exactly one
        // MusicControllerReceiver must be registered.
        assertEquals(1, registrations);

        AppPreferencesUtils.getInstance(app).setString("music_app_name", "My Player");
        // A play state change with no track shows the stored player name and "Unknown" as artist.
        app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        assertCard("My Player", "Unknown");

        app.sendBroadcast(new Intent("com.spotify.music.metadatachanged").putExtra("track", "Song").putExtra("artist", "Singer"));
        assertCard("Song", "Singer");
    }

    @Test
    public void mediaSessionUpdatesCardTakesKeysAndTapOpensPlayingApp() {
        // A launcher activity in com.player is what the card tap opens.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.player";
        shadowOf(app.getPackageManager()).installPackage(player);
        ComponentName main = new ComponentName("com.player", "com.player.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        MediaSession session = new MediaSession(app, "test");
        session.setActive(true);
        MediaController controller = session.getController();
        shadowOf(controller).setPackageName("com.player");
        // Robolectric's session binder drops media buttons: record what reaches it
        final List<KeyEvent> sessionKeys = new ArrayList<>();
        Class<?> binder = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.media.session.ISessionController");
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(binder.getClassLoader(),
                new Class<?>[]{binder}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The KeyEvent is sendMediaButton's second argument.
                        if (method.getName().equals("sendMediaButton")) sessionKeys.add((KeyEvent) args[1]);
                        // True for boolean methods and null for all others; a call with any other
                        // primitive return type would fail on the null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
        // Registering the controller with the session manager is what lets the panel find it.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);

        shadowOf(controller).executeOnMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Night")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        assertCard("Night", "Band");
        assertEquals(R.drawable.ic_pause, playIconAfter(controller, PlaybackState.STATE_PLAYING));
        assertEquals(R.drawable.ic_play, playIconAfter(controller, PlaybackState.STATE_PAUSED));

        panel.findViewById(R.id.iv_play_container).performClick();
        // With an active session the play tap is one play/pause press sent to the session.
        assertEquals(pressed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), describe(sessionKeys));

        // Drops the activities started so far, so the next one is from the card tap.
        shadowOf(app).clearNextStartedActivities();
        panel.findViewById(R.id.music_top_cotainer).performClick();
        assertEquals("com.player", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * With no media session the three buttons go through AudioManager as key presses, in the order
     * tapped.
     */
    @Test
    public void withoutSessionPlayNextPreviousGoThroughAudioManager() {
        panel.findViewById(R.id.iv_previous_container).performClick();
        panel.findViewById(R.id.iv_play_container).performClick();
        panel.findViewById(R.id.iv_next_container).performClick();

        assertEquals(pressed(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT),
                describe(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents()));
    }
}

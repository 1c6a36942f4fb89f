/*
 * Tracks what music is playing for the panel by two routes. Broadcasts from a fixed list of player
 * apps go to the receiver passed in. On Android 5 and later, with notification access, the most
 * recent active media session is also followed through a callback. Track name, artist, package and
 * play state are written into the service's track item, and the panel is refreshed only while it
 * is showing. registerMusic must come before unregisterMusicControl, and sendKeyCode prefers the
 * followed session over the system-wide media key route.
 */
package com.privedex.controller;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.privedex.receiver.MusicControllerCallBack;
import com.privedex.receiver.MusicControllerReceiver;
import com.privedex.service.ControlCenterService;
import com.privedex.service.NotificationListener;
import com.privedex.util.AppUtils;
import com.privedex.util.Utils;

import java.util.List;

/**
 * Music card: follows the music players' broadcasts and the active media session
 */
@SuppressLint("NewApi")
public class MusicController {
    /**
     * Broadcast actions that various music players send on track or state changes; all of them go
     * into one IntentFilter.
     */
    private static final String[] MUSIC_ACTIONS = {
            "com.android.music.metachanged",
            "com.android.music.playstatechanged",
            "com.android.music.playbackcomplete",
            "com.spotify.music.metadatachanged",
            "com.spotify.music.playbackstatechanged",
            "com.htc.music.metachanged",
            "com.miui.player.metachanged",
            "com.sec.android.app.music.metachanged",
            "com.sonyericsson.music.metachanged",
            "com.amazon.mp3.metachanged",
            "com.andrew.apollo.metachanged"
    };

    private ControlCenterService service;
    private AudioManager audioManager;
    private MediaSessionManager mediaSessionManager;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;
    private MediaController mediaController;
    private MusicControllerCallBack musicControllerCallBack;
    /**
     * Keeps the receiver from being registered twice; unregisterMusicControl clears it.
     */
    private boolean isRegistered;

    public MusicController(ControlCenterService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerMusic(MusicControllerReceiver musicControllerReceiver) {
        if (isRegistered) {
            return;
        }
        isRegistered = true;
        IntentFilter filter = new IntentFilter();
        for (String action : MUSIC_ACTIONS) {
            filter.addAction(action);
        }
        service.registerReceiver(musicControllerReceiver, filter);

        // getActiveSessions needs the app's enabled notification listener, so without notification
        // access only the broadcasts are used.
        if (Utils.isAndroid21() && AppUtils.checkIsNotificationAccess(service)) {
            musicControllerCallBack = new MusicControllerCallBack(this);
            mediaSessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName listener = new ComponentName(service, NotificationListener.class);
            sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    followSession(controllers);
                }
            };
            mediaSessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener, listener);
            // The change listener reports only later changes, so the sessions that are active
            // right now are read here once.
            followSession(mediaSessionManager.getActiveSessions(listener));
        }
    }

    // Follows the first (most recent) active session
    private void followSession(List<MediaController> controllers) {
        // The previous session's callback is dropped first, so events from a replaced session stop
        // reaching musicControllerCallBack.
        if (mediaController != null) {
            mediaController.unregisterCallback(musicControllerCallBack);
            mediaController = null;
        }
        // An empty list leaves no followed session, so sendKeyCode falls back to AudioManager.
        if (controllers == null || controllers.isEmpty()) {
            return;
        }
        mediaController = controllers.get(0);
        mediaController.registerCallback(musicControllerCallBack);
        service.getTrackItem().setTrackPackage(mediaController.getPackageName());
        getDetailFromMediaMetadata(mediaController.getMetadata());
        PlaybackState state = mediaController.getPlaybackState();
        if (state != null) {
            // A null playback state leaves the playing flag as it was.
            setPlaying(state.getState() == PlaybackState.STATE_PLAYING);
        }
    }

    /**
     * Call this only after registerMusic, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered.
     */
    public void unregisterMusicControl(Context context, MusicControllerReceiver musicControllerReceiver) {
        isRegistered = false;
        if (mediaSessionManager != null) {
            mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
            mediaSessionManager = null;
        }
        if (mediaController != null) {
            mediaController.unregisterCallback(musicControllerCallBack);
            mediaController = null;
        }
        context.unregisterReceiver(musicControllerReceiver);
    }

    public void setPlaying(boolean isPlaying) {
        service.getTrackItem().setPlaying(isPlaying);
        // Only a showing panel is refreshed; the track item is updated either way.
        if (service.getControlCenterView() != null && service.getControlCenterView().isShowing()) {
            service.getControlCenterView().updatePlayingState();
        }
    }

    public void getDetailFromMediaMetadata(MediaMetadata metadata) {
        if (metadata == null) {
            return;
        }
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // An empty title keeps the previous track name, while an empty artist becomes "Unknown".
        if (!TextUtils.isEmpty(title)) {
            service.getTrackItem().setTrackName(title);
        }
        service.getTrackItem().setTrackArtis(TextUtils.isEmpty(artist) ? "Unknown" : artist);
        if (service.getControlCenterView() != null && service.getControlCenterView().isShowing()) {
            service.getControlCenterView().updateMusicText();
        }
    }

    /**
     * Sends a full press, a down event and then an up event. They go to the followed session when
     * there is one, and otherwise through AudioManager to the system's current media target.
     */
    public void sendKeyCode(int keyCode) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (mediaController != null) {
            mediaController.dispatchMediaButtonEvent(down);
            mediaController.dispatchMediaButtonEvent(up);
        } else {
            audioManager.dispatchMediaKeyEvent(down);
            audioManager.dispatchMediaKeyEvent(up);
        }
    }
}

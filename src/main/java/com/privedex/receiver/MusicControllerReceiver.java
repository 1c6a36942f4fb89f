/*
 * Receives music broadcasts, reads the track and artist from their extras and writes them into the
 * service's track item, then refreshes the control center view if it is showing. Each field falls
 * back to an alternate extra key. A missing song becomes the stored app name, or "UNKNOWN", only
 * when the service has no track name yet, and a missing artist becomes "Unknown". Before Lollipop,
 * the playing state is read from the service after a delay.
 */
package com.privedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privedex.database.AppPreferencesUtils;
import com.privedex.service.ControlCenterService;

/**
 * Music Receiver
 */

public class MusicControllerReceiver extends BroadcastReceiver {

    private ControlCenterService xhomeBarService;

    public MusicControllerReceiver(ControlCenterService xhomeBarService) {
        this.xhomeBarService = xhomeBarService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d("TEST", "MusicControllerReceiver onReceive :" + intent.getAction());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    CharSequence artist = extras.getString("artist");
                    String song = extras.getString("track");
                    Log.d("TEST", song + " " + artist);
                    // The uppercase alternate key is read only when the lowercase key gives null
                    // or an empty string.
                    if (TextUtils.isEmpty(song)) {
                        song = extras.getString("TRACK_NAME");
                    }

                    if (TextUtils.isEmpty(artist)) {
                        artist = extras.getString("ARTIST_NAME");
                    }

                    // A blank song is replaced only if no track name is stored yet; otherwise the
                    // earlier track name is kept.
                    if (TextUtils.isEmpty(song) && TextUtils.isEmpty(xhomeBarService.getTrackItem().getTrackName())) {
                        song = AppPreferencesUtils.getInstance(context).getString("music_app_name", "");
                        if (song == null || song.equals("")) {
                            song = "UNKNOWN";
                        }
                    }

                    if (!TextUtils.isEmpty(song)) {
                        xhomeBarService.getTrackItem().setTrackName(song.toString());
                    }
                    CharSequence musicTrackArtis = "Unknown";
                    if (!TextUtils.isEmpty(artist)) {
                        musicTrackArtis = artist;
                    }
                    // The artist is always overwritten, so a broadcast without an artist resets it
                    // to "Unknown" even when the song name is kept.
                    xhomeBarService.getTrackItem().setTrackArtis(musicTrackArtis.toString());

                    if (xhomeBarService.getControlCenterView() != null && xhomeBarService.getControlCenterView().isShowing()) {
                        xhomeBarService.getControlCenterView().updateMusicText();
                    }

                    // On these older versions the playing state is polled 200 ms later, on a
                    // Handler tied to the looper of the thread running onReceive.
                    if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                xhomeBarService.getTrackItem().setPlaying(xhomeBarService.isMusicPlaying());
                                if (xhomeBarService.getControlCenterView() != null && xhomeBarService.getControlCenterView().isShowing()) {
                                    xhomeBarService.getControlCenterView().updatePlayingState();
                                }
                            }
                        }, 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Reads and sets stream volumes through AudioManager, taking new levels as a percent of the
 * stream's maximum.
 */
package com.privedex.controller;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    private AudioManager audioManager;

    public VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurSound(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public int getMaxSound(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    // percent: 0..100 of the stream's maximum
    public void setVolume(int stream, int percent) {
        // Integer math truncates: with a maximum of 15, 50 percent gives 750 / 100 = 7. Flags 0
        // shows no volume UI.
        audioManager.setStreamVolume(stream, percent * getMaxSound(stream) / 100, 0);
    }

    public void setVolumeMusic(int percent) {
        setVolume(AudioManager.STREAM_MUSIC, percent);
    }

    public boolean isMusicPlaying() {
        return audioManager.isMusicActive();
    }
}

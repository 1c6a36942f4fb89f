/*
 * Toggles the ringer between silent and normal through AudioManager and reports whether it is
 * silent now.
 */
package com.privedex.controller;

import android.content.Context;
import android.media.AudioManager;

public class DisturbModeController {

    private AudioManager audioManager;
    private int maxRing;
    private int maxMusic;

    public DisturbModeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void toggleDisturbMode() {
        // Any mode other than silent, vibrate included, switches to silent; silent goes back to
        // normal, not to whatever mode came before.
        if (!isSlient()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public boolean isSlient() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

}

/*
 * Relays media session callbacks to a MusicController: playback state changes set its playing
 * flag, and metadata changes are handed to it so it can read the track details. The controller
 * passed to the constructor receives every update.
 */
package com.privedex.receiver;

import android.annotation.SuppressLint;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privedex.controller.MusicController;

/**
 * Music Callback
 */

@SuppressLint("NewApi")
public class MusicControllerCallBack extends MediaController.Callback {

    private MusicController musicController;

    public MusicControllerCallBack(MusicController musicController) {
        this.musicController = musicController;
    }

    @Override
    public void onPlaybackStateChanged(@NonNull PlaybackState state) {
        super.onPlaybackStateChanged(state);
        // Only the paused and playing states change the flag; buffering, stopped and all other
        // states leave it as it was.
        if (state.getState() == PlaybackState.STATE_PAUSED) {
            musicController.setPlaying(false);
        } else if (state.getState() == PlaybackState.STATE_PLAYING) {
            musicController.setPlaying(true);
        }
    }

    @Override
    public void onMetadataChanged(@Nullable MediaMetadata metadata) {
        super.onMetadataChanged(metadata);
      musicController.getDetailFromMediaMetadata(metadata);
    }

}

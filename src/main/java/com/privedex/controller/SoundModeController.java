/*
 * A VolumeController subclass that adds nothing but its constructor.
 */
package com.privedex.controller;

import android.content.Context;

public class SoundModeController extends VolumeController {

    public SoundModeController(Context context) {
        super(context);
    }
}

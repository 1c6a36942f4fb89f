/*
 * Picks one flashlight back end when it is built and sends every call to it:
 * FlashlightController_v23 when Utils.isAndroid23() is true, FlashlightControllerOld otherwise.
 */
package com.privedex.controller;

import android.content.Context;

import com.privedex.util.Utils;

public class FlashlightController {
    private FlashLightInterface flashlightController;

    public FlashlightController(Context context) {
        // The choice is made once here and kept for this controller's life.
        if (Utils.isAndroid23()) {
            flashlightController = new FlashlightController_v23(context);
        } else {
            flashlightController = new FlashlightControllerOld();
        }
    }

    public boolean isFlashOn() {
        return flashlightController.isFlashOn();
    }

    public void setFlashlight(boolean isTurnON) {
        flashlightController.setFlashlight(isTurnON);
    }

    public void release() {
        flashlightController.release();
    }
}

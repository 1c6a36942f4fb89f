/*
 * Drives the torch through the legacy Camera API. Turning on opens the camera once and sets torch
 * mode. Turning off sets flash mode off and frees the camera, and release resets the state.
 */
package com.privedex.controller;

import android.hardware.Camera;

public class FlashlightControllerOld implements FlashLightInterface {

    private Camera camera;
    /**
     * Set true only after torch mode was applied; release clears it.
     */
    private boolean isFlashOn = false;

    @Override
    public boolean isFlashOn() {
        return isFlashOn;
    }

    @Override
    public void setFlashlight(boolean turnOn) {
        if (turnOn) {
            try {
                // The camera stays open while the torch is lit, so a second turn-on call reuses
                // it.
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                isFlashOn = true;
            } catch (RuntimeException e) {
                // the camera is missing or used by another app
                e.printStackTrace();
                release();
            }
        } else if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            release();
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        isFlashOn = false;
    }
}

/*
 * Switches the torch through CameraManager on Android 6 and later. On first use it picks the first
 * camera that has a flash and caches its id. A torch callback keeps the on/off state in step when
 * the torch is changed elsewhere. release turns the torch off and unregisters that callback, after
 * which the state is no longer updated by it.
 */
package com.privedex.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class FlashlightController_v23 implements FlashLightInterface {

    private CameraManager cameraManager;
    private String cameraId;
    private boolean isFlashOn = false;

    // keeps the state when the torch is switched elsewhere
    private CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            // Events for other cameras are ignored, and so are all events before cameraId is
            // looked up, since equals(null) is false.
            if (id.equals(cameraId)) {
                isFlashOn = enabled;
            }
        }
    };

    public FlashlightController_v23(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A null handler delivers the callbacks on the constructing thread's Looper.
        cameraManager.registerTorchCallback(torchCallback, null);
    }

    // the first camera with a flash unit
    private String getCameraId() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // The characteristic is a boxed Boolean that may be absent, so null counts as no
            // flash.
            if (hasFlash != null && hasFlash) {
                return id;
            }
        }
        return null;
    }

    @Override
    public boolean isFlashOn() {
        return isFlashOn;
    }

    @Override
    public void setFlashlight(boolean turnOn) {
        try {
            if (cameraId == null) {
                cameraId = getCameraId();
            }
            if (cameraId == null) {
                // When no camera has a flash the call does nothing and the state stays as it was.
                return;
            }
            cameraManager.setTorchMode(cameraId, turnOn);
            isFlashOn = turnOn;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (isFlashOn) {
            setFlashlight(false);
        }
        cameraManager.unregisterTorchCallback(torchCallback);
    }
}

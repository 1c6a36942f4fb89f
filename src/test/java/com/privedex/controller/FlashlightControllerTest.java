package com.privedex.controller;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.privedex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flashlight controller drives the torch of the camera that has a flash, and its state follows
 * torch changes made outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightControllerTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private CameraCharacteristics camera(boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        return characteristics;
    }

    @Test
    public void torchOfTheCameraWithFlashAndStateFollowsChangesMadeElsewhere() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        FlashlightController flashlight = Controller.getInstance(app).getFlashlightController();
        // Camera 0 has no flash, so only camera 1 can take the torch.
        shadowOf(cameras).addCamera("0", camera(false));
        shadowOf(cameras).addCamera("1", camera(true));

        flashlight.setFlashlight(true);
        assertTrue(flashlight.isFlashOn());
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        cameras.setTorchMode("1", false);
        // The torch change reaches the controller only once the main looper runs its callbacks.
        ShadowLooper.idleMainLooper();
        assertFalse("switched off from quick settings", flashlight.isFlashOn());
    }
}

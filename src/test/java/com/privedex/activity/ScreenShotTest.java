package com.privedex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.TestSupport;
import com.privedex.controller.ScreenShotController;
import com.privedex.database.ACTION;
import com.privedex.database.Constants;
import com.privedex.datamodel.ActionItem;
import com.privedex.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replaces the planes of ImageReader images with ShadowScreenFrame's padded frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShotTest.ShadowScreenFrame.class)
public class ScreenShotTest {

    private SmartApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = (SmartApplication) RuntimeEnvironment.getApplication();
    }

    /** The host's screen-capture device: the result the system capture dialog returns on "Start now". */
    public static Intent grantedCapture() {
        // attachInterface makes the token's queryLocalInterface return the proxy, so the
        // projection is resolved locally without IPC.
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder")) return token;
                        // Every boolean call answers true, so checks on the projection pass. Void
                        // and other calls get null.
                        return method.getReturnType() == boolean.class ? (Object) true : null;
                    }
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The extra that MediaProjectionManager reads the projection binder from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** Frames the capture delivers: the screen's pixels (one colour), rows padded as GPU buffers are. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        static final int COLOR = 0xff808080;
        static final int PADDING = 16;
        @RealObject Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            // 4 bytes per pixel plus 16 padding pixels per row; a width of 320 gives (320 + 16) *
            // 4 = 1344 bytes, of which 1280 hold pixels.
            int rowStride = (image.getWidth() + PADDING) * 4;
            ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * image.getHeight());
            while (pixels.hasRemaining()) pixels.put((byte) 0x80).put((byte) 0x80).put((byte) 0x80).put((byte) 0xff);
            pixels.rewind();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = null;
            for (Constructor<?> constructor : planeClass.getDeclaredConstructors()) {
                // SurfacePlane's four-argument constructor takes the image, row stride, pixel
                // stride and buffer, in the order passed below.
                if (constructor.getParameterTypes().length == 4) plane = constructor;
            }
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane.newInstance(image, rowStride, 4, pixels));
            return planes;
        }
    }

    /** Taps the first shortcut of the running panel, set to item. */
    public static void clickPanelShortcut(SmartApplication app, ActionItem item) {
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class,
                new Intent(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1).get();
        // Cleared so the next start read is the one saveList sends; it is delivered by hand with
        // startId 2.
        shadowOf(app).clearStartedServices();
        app.saveList(new ArrayList<ActionItem>(Arrays.asList(item, ACTION.CLOCK, ACTION.CALCULATOR, ACTION.CAMERA)));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(app).clearStartedServices();
        // The first shortcut slot, set to item by the saved list.
        service.getControlCenterView().findViewById(R.id.bottom_container_11).performClick();
    }

    private Intent clickScreenshotShortcut() {
        clickPanelShortcut(app, ACTION.SCREENSHOT);
        return shadowOf(app).getNextStartedActivity();
    }

    // no projection yet: the controller opens ScreenShotBgActivity over ScreenShotActivity, which Android pauses
    private ScreenShotBgActivity askCapture(ActivityController<ScreenShotActivity> shot) {
        // Peek keeps the intent queued for buildActivity below.
        assertEquals(ScreenShotBgActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        // Paused as Android would when the background activity covers it; capture resumes on
        // resume.
        shot.pause();
        return Robolectric.buildActivity(ScreenShotBgActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private File[] screenshots() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots").listFiles();
    }

    @Test
    public void shortcutWithCaptureGrantedSavesScreenSizedPng() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ScreenShotActivity> shot = Robolectric.buildActivity(ScreenShotActivity.class, clickScreenshotShortcut()).setup();
        ScreenShotBgActivity bg = askCapture(shot);

        Intent ask = shadowOf(bg).getNextStartedActivityForResult().intent;
        shadowOf(bg).receiveResult(ask, Activity.RESULT_OK, grantedCapture());
        // the screen is composed into the capture's surface
        ImageReader reader = ReflectionHelpers.getField(ScreenShotController.getInstance(app), "mImageReader");
        Surface surface = reader.getSurface();
        // Posts one frame to the reader's surface so an image is available when capture runs.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shot.resume();
        // Capture and saving are posted with delays; one second of looper time lets them finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File[] files = screenshots();
        assertEquals(1, files.length);
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(screen);
        assertEquals(screen.widthPixels, png.getWidth());
        assertEquals(screen.heightPixels, png.getHeight());
        // The bottom-right pixel sits next to the row padding. Matching COLOR at the screen's size
        // shows the padding was cropped off.
        assertEquals(ShadowScreenFrame.COLOR, png.getPixel(screen.widthPixels - 1, screen.heightPixels - 1));
        assertEquals("Screenshot saved to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(shot.get().isFinishing());

        // the next screenshot captures through the granted projection, into a display that replaces this one
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        int count = displays.getDisplays().length;
        Robolectric.buildActivity(ScreenShotActivity.class).setup();
        assertEquals(count, displays.getDisplays().length);
    }

    @Test
    public void refusedCaptureSavesNothingAndSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ScreenShotActivity> shot = Robolectric.buildActivity(ScreenShotActivity.class).setup();
        ScreenShotBgActivity bg = askCapture(shot);

        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screen capture permission was denied", ShadowToast.getTextOfLatestToast());
        shot.resume();
        // Five seconds covers any delayed capture. The Screenshots directory is never created, so
        // listFiles returns null.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shot.get().isFinishing());
        assertNull(screenshots());
    }

    @Test
    public void withoutStoragePermissionAsksThenGoesOnOrSaysDenied() {
        Intent ask = clickScreenshotShortcut();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        RequestPermissionActivity granted = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the icon is shown again and the screenshot screen opens.
        assertEquals(ShowIconActivity.class.getName(), nextActivity());
        assertEquals(ScreenShotActivity.class.getName(), nextActivity());

        // The same request intent is reused for the denied case.
        RequestPermissionActivity denied = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        assertEquals(ShowIconActivity.class.getName(), nextActivity());
        // On denial no ScreenShotActivity may be started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).endsWith("ScreenShotActivity"));
        }
    }
}

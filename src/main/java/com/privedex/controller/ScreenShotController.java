package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.privedex.activity.ScreenShotBgActivity;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotController {
    private static ScreenShotController instance;
    private MediaProjection mediaProjection;
    private final MediaProjectionManager mMediaProjectionManager;
    private Context mContext;
    private VirtualDisplay mVirtualDisplay;
    private Bitmap bitmapWallpaper;
    private Display mDisplay;
    private int mWidth;
    private int mHeight;
    ImageReader mImageReader;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScreenShotController(Context context) {
        mContext = context;
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Only the first context passed here is kept.
     */
    public static ScreenShotController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenShotController(context);
        }
        return instance;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void startScreenshot() {
        // Without a projection this call only launches the permission screen. Capture runs on a
        // later call, once setMediaProjection has supplied one.
        if (mediaProjection == null) {
            requestPermistionScreenshot();
        } else {
            startCaptureScreen();
        }
    }

    private void requestPermistionScreenshot() {
        Intent mIntent = new Intent(mContext, ScreenShotBgActivity.class);
        // A non-activity context can only start an activity in a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }

    private void startCaptureScreen() {
        if (mediaProjection != null) {
            setUpVirtualDisplay();
        }

    }

    private void tearDownMediaProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void setUpVirtualDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        Log.d("TEST", "Size: " + mWidth + " " + mHeight);
        // The old display and reader are released before new ones are made, so repeated calls do
        // not keep an extra surface alive.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mImageReader.close();
        }
        // acquireLatestImage needs room for at least two images to skip stale frames.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = mediaProjection.createVirtualDisplay("",
                mWidth, mHeight, mContext.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                mImageReader.getSurface(), null, null);

        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.i("TEST", "in OnImageAvailable");
            Image image = null;
            Bitmap bmp = null;
            try {
                image = reader.acquireLatestImage();
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    // The row stride can exceed pixelStride × width because of padding. For
                    // example, width 1080, pixelStride 4 and rowStride 4352 give 32 padding bytes,
                    // so the bitmap is 1088 pixels wide and its size matches the buffer for
                    // copyPixelsFromBuffer.
                    int rowPadding = planes[0].getRowStride() - pixelStride * mWidth;
                    bmp = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(buffer);
                    bitmapWallpaper = bmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // keep the bitmap that was handed out as the wallpaper
                if (bmp != null && bmp != bitmapWallpaper) {
                    bmp.recycle();
                }
                if (image != null) {
                    // Closing returns the buffer to the reader. Unclosed images use up its two
                    // slots and no further frames arrive.
                    image.close();
                }
            }
        }
    }

    /**
     * Returns null until the first frame arrives, and each frame replaces the previous bitmap.
     */
    public Bitmap getBitmapWallpaper() {
        return this.bitmapWallpaper;
    }
}

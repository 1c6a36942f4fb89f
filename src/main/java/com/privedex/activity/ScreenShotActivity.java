/*
 * Takes a screenshot and saves it as a PNG in Pictures/Screenshots. onCreate remembers the
 * controller's current bitmap and starts a capture. While the activity is resumed, a handler
 * checks every 100 ms for a bitmap that is non-null and a different object. It makes at most 20
 * checks, about 2 seconds, after each resume. A new bitmap is cropped to the screen size, saved
 * and followed by finish. When the checks run out, the activity finishes without saving.
 */
package com.privedex.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.privedex.controller.ScreenShotController;
import com.privedex.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Takes a screenshot through ScreenShotController and saves it as a PNG
public class ScreenShotActivity extends Activity {
    private static final String TAG = "ScreenShotActivity";
    private static final int CHECK_DELAY = 100;
    private static final int MAX_CHECK = 20;

    private ScreenShotController mScreenShotController;
    /**
     * Compared by reference, so a capture counts as new only when the controller holds a different
     * Bitmap object.
     */
    private Bitmap mOldBitmap;
    private Handler mHandler;
    private int mCountCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        mScreenShotController = ScreenShotController.getInstance(getApplicationContext());
        mOldBitmap = mScreenShotController.getBitmapWallpaper();
        // without a MediaProjection the controller opens ScreenShotBgActivity over this one
        mScreenShotController.startScreenshot();
    }

    // Waits for the capture while in front: paused while the capture permission is asked
    @Override
    protected void onResume() {
        super.onResume();
        // The count restarts on each resume, giving a full 2 seconds after returning from the
        // permission request.
        mCountCheck = 0;
        mHandler.postDelayed(mCheckBitmapRunnable, CHECK_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the checks here keeps the runnable from firing, and possibly finishing, while
        // another activity is in front.
        mHandler.removeCallbacks(mCheckBitmapRunnable);
    }

    private final Runnable mCheckBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = mScreenShotController.getBitmapWallpaper();
            if (bitmap != null && bitmap != mOldBitmap) {
                saveScreenshot(bitmap);
                finish();
            } else if (++mCountCheck < MAX_CHECK) {
                mHandler.postDelayed(mCheckBitmapRunnable, CHECK_DELAY);
            } else {
                finish();
            }
        }
    };

    private void saveScreenshot(Bitmap bitmap) {
        // the capture may be wider than the screen by the row padding of the image buffer
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Crops from the top-left corner to the display size reported by the window manager.
        Bitmap screen = Bitmap.createBitmap(bitmap, 0, 0, metrics.widthPixels, metrics.heightPixels);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        // The name has one-second resolution, so two screenshots within the same second write to
        // the same file and the later one replaces the first.
        File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ToastUtils.showToast(this, "Screenshot saved to " + file.getPath(), Toast.LENGTH_LONG);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            ToastUtils.showToast(this, "Can't save the screenshot", Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Asks the user for screen-capture consent as soon as it is created. When consent is given, it
 * builds a MediaProjection, registers a stop callback that clears the projection in
 * ScreenShotController, hands the projection to the controller and starts the screenshot. When
 * consent is refused, it only shows a toast. In both cases it finishes on that result.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Toast;

import com.privedex.controller.ScreenShotController;
import com.privedex.util.ToastUtils;

// Asks for screen capture the first time a screenshot is taken
public class ScreenShotBgActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private MediaProjectionManager mMediaProjectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == RESULT_OK) {
                final ScreenShotController screenShotController = ScreenShotController.getInstance(getApplicationContext());
                MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                // once the system stops the projection, the next screenshot asks again
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        screenShotController.setMediaProjection(null);
                    }
                }, null);
                // The projection must be set before startScreenshot, so the controller captures
                // instead of opening this activity again.
                screenShotController.setMediaProjection(mediaProjection);
                screenShotController.startScreenshot();
            } else {
                ToastUtils.showToast(this, "Screen capture permission was denied", Toast.LENGTH_SHORT);
            }
            // Finishes on either answer, but only for its own request code.
            finish();
        }
    }
}

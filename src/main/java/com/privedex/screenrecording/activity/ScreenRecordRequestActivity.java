/*
 * Asks the user for screen-capture consent through MediaProjectionManager. On approval it starts
 * RecorderService with the start action plus the consent result, and a refusal shows a toast. The
 * activity finishes once the answer to its own request arrives.
 */
package com.privedex.screenrecording.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Toast;

import com.privedex.screenrecording.Const;
import com.privedex.screenrecording.service.RecorderService;
import com.privedex.util.ToastUtils;

public class ScreenRecordRequestActivity extends Activity {
    private static final int SCREEN_RECORD_REQUEST_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent recorderService = new Intent(this, RecorderService.class);
                recorderService.setAction(Const.SCREEN_RECORDING_START);
                recorderService.putExtra(Const.RECORDER_INTENT_DATA, data);
                // Both the result data and the result code are passed, because
                // MediaProjectionManager.getMediaProjection needs the pair to create the
                // projection.
                recorderService.putExtra(Const.RECORDER_INTENT_RESULT, resultCode);
                startService(recorderService);
            } else {
                ToastUtils.showToast(this, "Screen recording permission was denied", Toast.LENGTH_SHORT);
            }
            finish();
        }
    }
}

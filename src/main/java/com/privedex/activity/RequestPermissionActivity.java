/*
 * Asks for one runtime permission named in PERMISSION_EXTRA and acts on the answer. When it is
 * granted, it starts RecordingFloatingTouchService if RECORDING_EXTRA is true, or else opens
 * ScreenShotActivity if the permission was WRITE_EXTERNAL_STORAGE. When it is denied, it shows a
 * toast. Every finish also launches ShowIconActivity.
 */
package com.privedex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.privedex.screenrecording.service.RecordingFloatingTouchService;
import com.privedex.util.ToastUtils;

public class RequestPermissionActivity extends Activity {

    public static final String PERMISSION_EXTRA = "permission_extra";
    public static final String RECORDING_EXTRA = "recording_extra";
    private static final int MY_PERMISSIONS_REQUEST_PERMISSION = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra(PERMISSION_EXTRA);
            // A null or empty extra makes no request.
            if (permission != null && !permission.isEmpty()) {
                ActivityCompat.requestPermissions(this, new String[] { permission }, MY_PERMISSIONS_REQUEST_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PERMISSION:
                // Only the first result is checked, which matches the single-element array sent in
                // onCreate. An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getIntent().getBooleanExtra(RECORDING_EXTRA, false)) {
                        startService(new Intent(this, RecordingFloatingTouchService.class));
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                        Intent intent = new Intent(RequestPermissionActivity.this, ScreenShotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RequestPermissionActivity.this.startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(RequestPermissionActivity.this, "Permission request was denied", Toast.LENGTH_SHORT);
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Overridden so every way this activity closes, including the default branch, is followed by
     * ShowIconActivity.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = new Intent(RequestPermissionActivity.this, ShowIconActivity.class);
        RequestPermissionActivity.this.startActivity(intent);
    }
}

/*
 * Callback contract that hands permission request results back, keyed by request code.
 */
package com.privedex.screenrecording;

public interface PermissionResultListener {
    public void onPermissionResult(int requestCode, String permissions[], int[] grantResults);
}

/*
 * Static helpers for API-level checks, screen size, dp conversion, looking up activities and their
 * icons, system sans-serif typefaces and opening the camera.
 */
package com.privedex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;

public class Utils {

    public static boolean isAndroid21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits, so both LARGE and XLARGE count as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(Context context, float dp) {
        // At density 2.0, 16 dp becomes 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, returned as 4.
        return (int) convertDpToPixel(context, dp);
    }

    // Index of value in arr, or 0 (the first choice) when it is not there
    public static int findIndex(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) {
            // With duplicates the first match wins. A missing value also gives 0, which can't be
            // told apart from a match at index 0.
            if (arr[i] == value) return i;
        }
        return 0;
    }

    public static ResolveInfo getActivityResolveInfo(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        // Returns null when no installed activity matches the component.
        return context.getPackageManager().resolveActivity(intent, 0);
    }

    public static Drawable getActivityIcon(Context context, String packageName, String activityName) {
        try {
            return context.getPackageManager().getActivityIcon(new ComponentName(packageName, activityName));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or activity gives null instead of throwing.
            return null;
        }
    }

    public static Typeface getTypefaceRobotoBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getTypefaceRobotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static void openDefaultCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets non-activity callers start the camera. With no camera app installed,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }
}

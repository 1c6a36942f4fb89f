/*
 * Stand-in for the AdMob native ad loader, which is not rebuilt here: it never loads or shows an ad.
 */
package com.privedex.util;

import android.app.Activity;

public class AdmobNativeAdvanceUtils {

    public static void refreshAdMain(Activity activity, int index, boolean isSmall, boolean isDialog) {
    }
}

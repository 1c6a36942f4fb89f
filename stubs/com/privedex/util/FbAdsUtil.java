/*
 * Stand-in for the Facebook Audience Network ads, which are not rebuilt here: it never shows an ad.
 */
package com.privedex.util;

import android.app.Activity;

public class FbAdsUtil {

    public static void showNativeAd(Activity activity) {
    }
}

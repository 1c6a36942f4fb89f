/*
 * Stand-in for the ad service (AdMob), which is not rebuilt here: no ad is ever loaded or shown,
 * and a reward video is never available, so no reward is ever granted.
 */
package com.privedex.util;

import android.app.Activity;
import android.content.Context;

public class AdmobUtil {

    public interface RewardListener {
        void onRewarded();
    }

    public static void initAdsFull(Context context) {
    }

    public static void loadAdsFull(Context context) {
    }

    // Returns whether an ad was shown: never
    public static boolean showAdsFull() {
        return false;
    }

    // Returns whether a reward video was shown: never, so listener is never rewarded
    public static boolean showRewardVideo(Activity activity, RewardListener listener) {
        return false;
    }
}

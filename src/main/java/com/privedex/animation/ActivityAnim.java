/*
 * Wraps Activity.overridePendingTransition in named presets pairing an enter and an exit
 * animation; each one must be called right after startActivity or finish to affect that
 * transition.
 */
package com.privedex.animation;

import android.app.Activity;

import com.asasinfivetouch.controlcenter.R;

public class ActivityAnim {

    public static void slideIn(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void slideOut(Activity activity) {
        // An enter resource of 0 means the incoming screen gets no animation, and only the
        // slide-out plays.
        activity.overridePendingTransition(0, R.anim.slide_out);
    }

    public static void fadeIn(Activity activity) {
        activity.overridePendingTransition(R.anim.enter_activity_in, R.anim.exit_activity);
    }

    public static void fadeOut(Activity activity) {
        activity.overridePendingTransition(0, R.anim.enter_activity_out);
    }

    public static void scaleOut(Activity activity) {
        activity.overridePendingTransition(R.anim.notrans_activity, R.anim.activity_scale_out);
    }
}

/*
 * Starts the lock screen activity when the device reports that a charger was connected. It does
 * nothing if the premium flag is set, if the other package checked here is installed, or if the
 * "is_lock_screen" preference is off; that preference defaults to on.
 */
package com.privedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privedex.database.SharedPreferenceUtils;
import com.privedex.lockscreen.LockScreenActivity;
import com.privedex.util.AppUtils;

public class PlugInControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferenceUtils prefUtils = SharedPreferenceUtils.getInstance(context);
		String action = intent.getAction();
		// The premium check comes first and returns before the install check or the action check.
		if(SharedPreferenceUtils.getInstance(context).getBoolean("is_premium", false))
			return;
		boolean isAppInstalled = AppUtils.appInstalledOrNot(context, "com.att.assistivetouch2");
		if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")&&!isAppInstalled
				&& prefUtils.getBoolean("is_lock_screen", true)) {
			Intent intent1 = new Intent(context, LockScreenActivity.class);
			// A new task flag is required to start an activity from a receiver's context.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);

		}
	}

}

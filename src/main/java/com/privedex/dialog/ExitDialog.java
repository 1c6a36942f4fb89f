/*
 * Builds and shows a rating prompt as an overlay window, so it can be opened from a plain Context.
 * Every button dismisses it. The never and rate buttons also store true under the RATED preference
 * key, and rate first opens this app's store page.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;

public class ExitDialog extends Dialog {

	public static final String RATED = "is_rate";
	private Context mContext;
	private SmartApplication mApp;

	public ExitDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mContext = context;
		mApp = (SmartApplication) context.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When Utils.isAndroid26() reports false, TYPE_SYSTEM_ALERT is used. Otherwise
		// TYPE_APPLICATION_OVERLAY is used, which apps must use for overlay windows from API 26
		// on.
		if(!Utils.isAndroid26()) getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		else getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		setContentView(R.layout.dialog_rate);
		setCanceledOnTouchOutside(true);
		// The view with id btExit is bound to btRate, and its handler only dismisses the dialog.
		TextView btRate = (TextView) findViewById(R.id.btExit);
		TextView btNever = (TextView) findViewById(R.id.btNever);
		final TextView btRateApp = (TextView) findViewById(R.id.btRate);
		btRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		btNever.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
				dismiss();
			}
		});
		btRateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				String appPackage = mContext.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
				// NEW_TASK is needed because mContext may not be an activity, and starting an
				// activity from a non-activity context without this flag throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				AppPreferencesUtils.getInstance(mContext).setBoolean(RATED, true);
				ToastUtils.showToast(mContext, "Thank for your rating and comment :)", Toast.LENGTH_LONG);
				dismiss();
			}
		});
		show();
	}
}

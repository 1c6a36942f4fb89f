/*
 * Builds and immediately shows a three-button dialog over MainActivity. Tapping the body or the
 * view button opens the store page of another fixed app. The rate button opens this app's own
 * store page and shows a thank-you toast. Cancel dismisses the dialog and finishes the activity.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.activity.MainActivity;
import com.privedex.animation.ActivityAnim;
import com.privedex.util.ToastUtils;

public class AdsDialog extends Dialog {

	private MainActivity mContext;
	private SmartApplication mApp;

	public AdsDialog(MainActivity context, int theme) {
		super(context, theme);
		mContext = context;
		mApp = (SmartApplication) context.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ads);
		// Outside taps are ignored, but the back key can still cancel the dialog because
		// setCancelable is left at its default.
		setCanceledOnTouchOutside(false);
		TextView btCancel = (TextView) findViewById(R.id.ads_dialog_btCancle);
		TextView btView = (TextView) findViewById(R.id.ads_dialog_btView);
		TextView btViewRate = (TextView) findViewById(R.id.ads_dialog_btRate);

		findViewById(R.id.ads_dialog_main_container).setOnClickListener(onClick);
		btCancel.setOnClickListener(onClick);
		btView.setOnClickListener(onClick);
		btViewRate.setOnClickListener(onClick);

		show();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.ads_dialog_main_container:
			case R.id.ads_dialog_btView:
				// The container shares this branch, so a tap on the dialog body outside the
				// buttons opens the same page as the view button.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "booster.optimizer.cleaner"));
				mContext.startActivity(i);
				ActivityAnim.slideIn(mContext);
				break;
			case R.id.ads_dialog_btRate:
				String appPackage = mContext.getPackageName();
				Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
				mContext.startActivity(i2);
				ActivityAnim.slideIn(mContext);
				ToastUtils.showToast(mContext, "Thank for your rating and comment :)", Toast.LENGTH_LONG);
				break;
			case R.id.ads_dialog_btCancle:
				dismiss();
				// Finishing after dismissing means cancel closes the whole screen, not just the
				// dialog.
				mContext.finish();
				break;
			}
		}
	};
}

/*
 * Offers two choices over MainActivity. One closes the dialog and asks the activity to show a
 * reward video ad. The other closes it and runs the activity's upgrade handler with the clicked
 * view. The caller must call show.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.MainActivity;

public class RewardVideoDialog extends Dialog {

	private MainActivity mContext;
	
	public RewardVideoDialog(MainActivity context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_reward_video);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		// The ids btExit and btRate come from the layout; the handlers below decide what each
		// button does.
		TextView btExit = (TextView) findViewById(R.id.btExit);
		TextView btRate = (TextView) findViewById(R.id.btRate);
		
		btRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				mContext.showRewardVideoAd();
			}
		});

		btExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				mContext.onUpgradeAppButtonClicked(v);
			}
		});
	}
	
	
}

/*
 * Relabels the shared rate layout as a VIP upgrade prompt over MainActivity. Upgrade dismisses the
 * dialog and then runs the activity's upgrade handler with the clicked view, and cancel only
 * dismisses. The caller must call show, and outside taps cancel the dialog.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.MainActivity;

public class VipUpgradeDialog extends Dialog {

	private MainActivity mContext;

	public VipUpgradeDialog(MainActivity context, int theme) {
		super(context, theme);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate);
		setCanceledOnTouchOutside(true);
		TextView tvTitle = (TextView) findViewById(R.id.tvRateTitle);
		TextView tvContent = (TextView) findViewById(R.id.tvRateContent);
		// btExit serves as cancel and btRate as upgrade, and the text set below replaces the
		// layout's rate wording.
		TextView btCancel = (TextView) findViewById(R.id.btExit);
		TextView btUpgrade = (TextView) findViewById(R.id.btRate);

		tvTitle.setText(mContext.getString(R.string.str_vip_upgrade));
		tvContent.setText(mContext.getString(R.string.str_vip_content));
		btCancel.setText(mContext.getString(R.string.str_cancel));
		btUpgrade.setText(mContext.getString(R.string.str_upgrade));

		btUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();

				mContext.onUpgradeAppButtonClicked(v);
			}
		});

		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				dismiss();
			}
		});

	}

}

/*
 * Reuses the deactivate layout as a permission reminder with OK and cancel buttons. OK asks
 * MainActivity to check permissions, and either button closes the dialog. The caller must call
 * show.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.MainActivity;

public class PermissionDialog extends Dialog {

	private MainActivity mContext;

	public PermissionDialog(MainActivity context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_deactive);
		// Back and outside taps are both disabled, so only the two buttons can close it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		TextView btCancel = (TextView) findViewById(R.id.btCancel);
		TextView btActive = (TextView) findViewById(R.id.btOK);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.str_permission_remind);
		btActive.setText(android.R.string.ok);
		btCancel.setText(R.string.str_cancel);

		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		btActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The permission check starts before dismiss, within the same click.
				mContext.checkPermission();
				dismiss();
			}
		});
	}
}

/*
 * Shows a notice with three HTML-formatted titles and cancel and OK buttons, forwarding each press
 * to the caller's OnDialogClickListener. The dialog neither shows nor dismisses itself, so the
 * caller opens it and decides in the callbacks whether to close it.
 */
package com.privedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;

public class LockScreenNoticeDialog extends Dialog {

	private Activity mContext;
	private OnDialogClickListener mOnDialogClickListener;


	public LockScreenNoticeDialog(Activity context, OnDialogClickListener onDialogClickListener) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

		mContext = context;
		// Must be non-null, because both button handlers call it without a check.
		mOnDialogClickListener = onDialogClickListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_lock_notice);

		TextView btCancel = (TextView) findViewById(R.id.btCancel);
		TextView btOK = (TextView) findViewById(R.id.btOK);

		TextView title1 = (TextView) findViewById(R.id.title_1);
		TextView title2 = (TextView) findViewById(R.id.title_2);
		TextView title3 = (TextView) findViewById(R.id.title_3);

		// Re-parses each title's layout text as HTML, so markup written as plain characters
		// renders as styling. toString drops any spans the text already had.
		title1.setText(Html.fromHtml(title1.getText().toString()));
		title2.setText(Html.fromHtml(title2.getText().toString()));
		title3.setText(Html.fromHtml(title3.getText().toString()));

		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mOnDialogClickListener.onCancel();
			}
		});
		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mOnDialogClickListener.onConfirm();
			}
		});
	}
	
	public interface OnDialogClickListener{
		public void onCancel();
		public void onConfirm();
	}
}

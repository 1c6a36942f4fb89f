/*
 * Builds and shows a save prompt over BackgroundActivity by relabeling the rate dialog's layout.
 * Both buttons dismiss the dialog and finish the activity, and only the save button calls
 * context.save first.
 */
package com.privedex.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.BackgroundActivity;

public class SaveWallpaperDialog extends Dialog {

	public SaveWallpaperDialog(final BackgroundActivity context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.tvRateTitle)).setText(context.getString(R.string.str_save_dialog_title));
		((TextView) findViewById(R.id.tvRateContent)).setText(context.getString(R.string.str_save_dialog_content));
		TextView btcancel = (TextView) findViewById(R.id.btExit);
		TextView btupdate = (TextView) findViewById(R.id.btRate);
		btcancel.setText(context.getString(R.string.str_dont_save));
		// Draws the don't-save button in the text_disable color, setting it apart from the save
		// button.
		btcancel.setTextColor(context.getResources().getColor(R.color.text_disable));
		btcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				context.finish();
			}
		});
		btupdate.setText(context.getString(R.string.str_save));
		btupdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
				// Saving runs before finish, while the activity is still live.
				context.save();
				context.finish();
			}
		});
		show();
	}
}

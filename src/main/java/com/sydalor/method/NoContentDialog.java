/*
 * Shows a non-cancelable dialog built from the dialog_update layout with the given hint and a
 * confirm button. Pressing the button dismisses the dialog. If SydalorApp's finish flag is set, it
 * also finishes the host activity and clears the flag, so one setting of the flag applies to one
 * confirm.
 */
package com.sydalor.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;

public class NoContentDialog {
	private Context context;
	private Dialog dialog;
	private LayoutInflater inflater;
	private RelativeLayout dialogLayout;

	public NoContentDialog(Context context) {
		this.context = context;

	}

	public void showDialog(String hint) {
		inflater = LayoutInflater.from(context);
		dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_update,
				null);
		TextView tv_reminderContent=(TextView)dialogLayout.findViewById(R.id.textview_updata_dialog_reminder_content);
		tv_reminderContent.setText(hint);
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		// Content is set on the window after show(), replacing the alert's default view.
		dialog.getWindow().setContentView(dialogLayout);
		Button btnOk = (Button) dialogLayout
				.findViewById(R.id.button_updata_Otherdialog_OK);
		btnOk.setText("确认");
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogLayout = (RelativeLayout) inflater.inflate(
						R.layout.dialog_update, null);
				dialog.dismiss();
				// When the flag is set, context must be an Activity or the cast throws.
				if (SydalorApp.isFinish()) {
					((Activity) context).finish();
					SydalorApp.setFinish(false);
				}
			}
		});
	}
}

package com.tallalio.utill;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.tallalio.R;

/**
 * The app's "please wait" dialog: a spinner and a line of text on a transparent window, which the
 * caller shows and dismisses around a web call. Back does not cancel it.
 */
public class ProgressDialogCustom_Layout {

	public static ProgressDialog getCustomProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.progressdialog_custom_layout);
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		};
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}

package com.rensavel.mymarket.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinner dialog that the user cannot cancel; the task that shows it dismisses it. */
public class LoadingDialog {

	public static Dialog newInstance(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCancelable(false);
		return dialog;
	}
}

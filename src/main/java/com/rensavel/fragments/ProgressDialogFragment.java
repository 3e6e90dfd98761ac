/*
 * Dialog fragment that wraps a platform ProgressDialog showing the loading message.
 */
package com.rensavel.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rensavel.R;

/**
 * Modal wheel shown while the map waits for a route.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog cannot be cancelled, so back presses and outside taps leave it open and its
		// owner must dismiss it.
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.progress_loading));
		return dialog;
	}
}

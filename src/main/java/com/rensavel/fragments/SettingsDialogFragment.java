/*
 * Shows a small settings menu as a dialog with three rows (share the app by text message, call,
 * and help) and closes the dialog after any tap. Each tap is routed to a static helper. Tablets
 * get a translucent untitled theme and ignore the call row. On tablets, help opens as an
 * InfoFragment overlay rather than an activity. The helpers take the activity as a parameter and
 * read no fragment state.
 */
package com.rensavel.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.rensavel.R;
import com.rensavel.activities.CallDaActivity;
import com.rensavel.activities.HelpActivity;
import com.rensavel.analytics.AnalyticsFacade;

public class SettingsDialogFragment extends DialogFragment {

	public static final String TAG = SettingsDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Theme 0 makes Dialog use the activity's default dialog theme; only tablets switch to a
		// translucent, title-less theme.
		int mTheme = 0;
		if (getResources().getBoolean(R.bool.isTablet)) {
			mTheme = android.R.style.Theme_Translucent_NoTitleBar;
		}
		Dialog mDialog = new Dialog(getActivity(), mTheme) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				// The no-title feature must be requested before setContentView, or the window
				// throws; the listeners are attached only after the layout exists, since the rows
				// come from it.
				getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.settings_v11);

				findViewById(R.id.menusendapp).setOnClickListener(mListener);
				findViewById(R.id.menuphonenumber).setOnClickListener(mListener);
				findViewById(R.id.menuhelp).setOnClickListener(mListener);
			}

		};

		return mDialog;
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			final FragmentActivity activity = getActivity();
			if (viewId == R.id.menusendapp) {
				onSendApplicationClick(activity);
			} else if (viewId == R.id.menuphonenumber) {
				// On tablets the call row does nothing, but the dialog still closes below.
				if (!getResources().getBoolean(R.bool.isTablet)) {
					onCallClick(activity);
				}
			} else if (viewId == R.id.menuhelp) {
				// On tablets, help opens InfoFragment with the HELP page in the left overlay
				// instead of starting HelpActivity.
				if (getResources().getBoolean(R.bool.isTablet)) {
					onSettingsClick(activity, InfoFragment.HELP);
				} else {
					onHelpClick(activity);
				}
			}
			// Runs for a tap on any row, whatever branch ran.
			dismiss();
		}
	};

	public static void onSendApplicationClick(Activity activity) {
		// A VIEW intent with the mms-sms type and an sms_body extra opens a messaging app with the
		// share text prefilled.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", activity.getString(R.string.menu_sms_text));
		smsIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(smsIntent);
	}

	public static void onCallClick(Activity activity) {
		Intent intent = new Intent(activity, CallDaActivity.class);
		activity.startActivity(intent);
	}

	public static void onHelpClick(Activity activity) {
		Intent i = new Intent(activity, HelpActivity.class);
		activity.startActivity(i);
		AnalyticsFacade.sendHelp(activity);
	}
	
	/**
	 * A visible right-hand detail fragment is hidden in the same transaction that adds the
	 * InfoFragment for the given page. Because that transaction goes on the back stack, Back
	 * removes the overlay and shows the details again.
	 */
	public static void onSettingsClick(FragmentActivity activity, int pageType) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		Bundle bundle = new Bundle();
		bundle.putInt("page", pageType);

		Fragment infoFragment = new InfoFragment();
		infoFragment.setArguments(bundle);

		// hide details if exist
		Fragment details = fm.findFragmentById(R.id.overlay_content_right);
		if (details != null && details.isVisible()) {
			fragmentTransaction.hide(details);
		}

		// add new left overlay and commit
		fragmentTransaction.add(R.id.overlay_content_left, infoFragment, InfoFragment.TAG);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

}

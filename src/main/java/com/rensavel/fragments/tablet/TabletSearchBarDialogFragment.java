package com.rensavel.fragments.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.listeners.RensavelActionsListner;
import com.rensavel.utils.Utils;

/**
 * The tablet search bar as a dialog: what and where (arguments "what_search" and "where_search",
 * else the last search). Where equal to the current location text searches at the device's location.
 */
public class TabletSearchBarDialogFragment extends DialogFragment {

	public static final String TAG = TabletSearchBarDialogFragment.class.getSimpleName();

	private EditText whatText;
	private EditText whereText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.search_bar_fragment, null, false);
		whatText = (EditText) v.findViewById(R.id.search_what);
		whereText = (EditText) v.findViewById(R.id.search_where);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		whatText.setText(args.getString("what_search", sp.getString("what_search", "")));
		whereText.setText(args.getString("where_search", sp.getString("where_search", "")));
		v.findViewById(R.id.search_current_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whereText.setText(R.string.search_bar_location_default_text);
			}
		});
		v.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(v).create();
	}

	private void search() {
		String what = whatText.getText().toString().trim();
		String where = whereText.getText().toString().trim();
		FragmentActivity activity = getActivity();
		Location location = null;
		if (where.equalsIgnoreCase(getString(R.string.search_bar_location_default_text))) {
			location = ((RensavelApplication) activity.getApplication()).getRensavelLocationManager().getLastSuitableLocation(activity);
			if (location == null) {
				Utils.showNoLocationDialog(this);
				return;
			}
		}
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("what_search", what).putString("where_search", where).commit();
		dismiss();
		RensavelActionsListner listener = (RensavelActionsListner) activity;
		if (location != null) {
			listener.onSearchPerformed(what, location);
		} else {
			listener.onSearchPerformed(what, where);
		}
	}
}

package com.rensavel.fragments.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.rensavel.R;
import com.rensavel.fragments.SearchBarFragment;

/**
 * The tablet search bar as a dialog: what and where (arguments "what_search" and "where_search",
 * else the last search). Where equal to the current location text searches at the device's location.
 */
public class TabletSearchBarDialogFragment extends DialogFragment {

	public static final String TAG = TabletSearchBarDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.search_bar_fragment, null, false);
		EditText whatText = (EditText) v.findViewById(R.id.search_what);
		EditText whereText = (EditText) v.findViewById(R.id.search_where);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		whatText.setText(args.getString("what_search", sp.getString("what_search", "")));
		whereText.setText(args.getString("where_search", sp.getString("where_search", "")));
		SearchBarFragment.bindButtons(this, v, new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(v).create();
	}
}

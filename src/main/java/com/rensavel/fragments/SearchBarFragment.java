package com.rensavel.fragments;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.listeners.RensavelActionsListner;
import com.rensavel.utils.Utils;

/**
 * Overlay for entering what and where (arguments "what_search" and "where_search" fill them). Where
 * equal to the current location text searches at the device's location.
 */
public class SearchBarFragment extends Fragment {

	public static final String TAG = SearchBarFragment.class.getSimpleName();

	private EditText whatText;
	private EditText whereText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_bar_fragment, container, false);
		whatText = (EditText) v.findViewById(R.id.search_what);
		whereText = (EditText) v.findViewById(R.id.search_where);
		if (getArguments() != null) {
			whatText.setText(getArguments().getString("what_search"));
			whereText.setText(getArguments().getString("where_search"));
		}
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
		return v;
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
		// The keys that BaseActivity reads when a screen starts and the header shows.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("what_search", what).putString("where_search", where).commit();
		getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		RensavelActionsListner listener = (RensavelActionsListner) activity;
		if (location != null) {
			listener.onSearchPerformed(what, location);
		} else {
			listener.onSearchPerformed(what, where);
		}
	}

	@Override
	public void onDestroyView() {
		HeaderBarFragment header = (HeaderBarFragment) getFragmentManager().findFragmentByTag("HeaderBarFragment");
		if (header != null) {
			header.restoreActionButton();
			header.updateText();
		}
		super.onDestroyView();
	}
}

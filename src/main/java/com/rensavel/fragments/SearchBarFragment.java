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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_bar_fragment, container, false);
		EditText whatText = (EditText) v.findViewById(R.id.search_what);
		EditText whereText = (EditText) v.findViewById(R.id.search_where);
		if (getArguments() != null) {
			whatText.setText(getArguments().getString("what_search"));
			whereText.setText(getArguments().getString("where_search"));
		}
		bindButtons(this, v, new Runnable() {
			@Override
			public void run() {
				getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		return v;
	}

	/**
	 * Wires the search_bar_fragment layout's buttons, here and in the tablet dialog. A search stores
	 * the keys that BaseActivity reads when a screen starts and the header shows, closes the bar and
	 * hands what and where (or the device's location) to the activity.
	 */
	public static void bindButtons(final Fragment fragment, View v, final Runnable close) {
		final EditText whatText = (EditText) v.findViewById(R.id.search_what);
		final EditText whereText = (EditText) v.findViewById(R.id.search_where);
		v.findViewById(R.id.search_current_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whereText.setText(R.string.search_bar_location_default_text);
			}
		});
		v.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(fragment, whatText.getText().toString().trim(), whereText.getText().toString().trim(), close);
			}
		});
	}

	private static void search(Fragment fragment, String what, String where, Runnable close) {
		FragmentActivity activity = fragment.getActivity();
		Location location = null;
		if (where.equalsIgnoreCase(fragment.getString(R.string.search_bar_location_default_text))) {
			location = ((RensavelApplication) activity.getApplication()).getRensavelLocationManager().getLastSuitableLocation(activity);
			if (location == null) {
				Utils.showNoLocationDialog(fragment);
				return;
			}
		}
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("what_search", what).putString("where_search", where).commit();
		close.run();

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

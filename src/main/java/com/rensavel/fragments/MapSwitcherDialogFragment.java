/*
 * Single-choice dialog that preselects a row from the application's current page type and reports
 * the picked PagesTypes to the listener set with setOnSwitchListener. The row index maps into
 * TYPES, so the array resource and TYPES must keep the same order and length.
 */
package com.rensavel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.enums.PagesTypes;

/**
 * Lets the phone map switch between the yellow and the white pages results.
 */
public class MapSwitcherDialogFragment extends DialogFragment {
	public static final String TAG = MapSwitcherDialogFragment.class.getSimpleName();

	/**
	 * Same order as R.array.map_switcher_types.
	 */
	private static final PagesTypes[] TYPES = { PagesTypes.YELLOW_PAGES, PagesTypes.WHITE_PAGES };

	public interface MapSwitcherListener {
		void onSwitchBetweenTabs(PagesTypes switchedToTab);
	}

	private MapSwitcherListener listener;

	public void setOnSwitchListener(MapSwitcherListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PagesTypes current = ((RensavelApplication) getActivity().getApplication()).getCurrentPageType();
		// The value is an index into TYPES: WHITE_PAGES checks row 1, and any other type,
		// OFFER_LIST included, checks yellow at row 0.
		int checked = current == PagesTypes.WHITE_PAGES ? 1 : 0;
		return new AlertDialog.Builder(getActivity())
				.setSingleChoiceItems(R.array.map_switcher_types, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the listener is told. With no listener set, a
						// pick only closes the dialog.
						dismiss();
						if (listener != null) {
							listener.onSwitchBetweenTabs(TYPES[which]);
						}
					}
				}).create();
	}
}

/*
 * Asks for a start and a destination in a dialog that can't be cancelled, with autosuggest fields,
 * a car or pedestrian choice, a swap button and clear buttons. startDialog stores the item and
 * position in static fields, wraps the caller's callback so that the dialog dismisses itself
 * first, and adds the fragment by TAG. After the dialog is shown, its route button checks the
 * input. When a field holds the default location text and no last location is known, it shows a
 * no-location dialog and keeps this one open. Otherwise it reports analytics for a set item and
 * passes the texts and the mode on. onStart reopens the dialog through the map fragment when it
 * was restored without a callback, and onDestroy hides the soft keyboard.
 */
package com.rensavel.fragments.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.rensavel.RensavelApplication;
import com.rensavel.RensavelLocationManager;
import com.rensavel.R;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.Item;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.RoutingBarFragment;
import com.rensavel.suggestion.AutoSuggestionAdapter;
import com.rensavel.suggestion.UserSuggestionDBHelper;
import com.rensavel.suggestion.WhereManager;
import com.rensavel.utils.Utils;
import com.map.geokit.extended.DirectionsHelper;

public class TabletRouteDilaog extends DialogFragment {
	public static final String TAG = TabletRouteDilaog.class.getSimpleName();
	private RoutingBarFragment.RouteDialogCallback callback;
	AutoCompleteTextView fromText;
	AutoCompleteTextView toText;
	/**
	 * Car mode holds until the radio group reports a different choice.
	 */
	private boolean isCar = true;

	private String initialFrom;
	private String initialTo;

	Activity activity;

	/**
	 * These static fields are shared by every instance. startDialog sets them, and they are read
	 * for analytics when routing and when the dialog is reopened in onStart.
	 */
	public static int mPosition;
	public static Item mItem = null;

	public static void startDialog(FragmentActivity activity, final RoutingBarFragment.RouteDialogCallback callback, final String initialFrom, final String initialTo) {
		// Opens with no item and position -1.
		startDialog(activity, callback, initialFrom, initialTo, null, -1);
	}

	public static void startDialog(FragmentActivity activity, final RoutingBarFragment.RouteDialogCallback callback, final String initialFrom, final String initialTo, Item item, int position) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transact = manager.beginTransaction();
		final TabletRouteDilaog searchFragment = new TabletRouteDilaog();
		mItem = item;
		mPosition = position;
		// The wrapper dismisses the dialog before forwarding, so the caller's route call always
		// comes after the dismissal request.
		searchFragment.setCallback(new RoutingBarFragment.RouteDialogCallback() {
			
			@Override
			public void route(String from, String to, boolean isCar) {
				searchFragment.dismiss();
				callback.route(from, to, isCar);
			}
		}, initialFrom, initialTo);
		// Added without a container, so the fragment appears only as its dialog.
		transact.add(searchFragment, TAG);
		transact.commit();
	}

	public void setCallback(RoutingBarFragment.RouteDialogCallback callback, String initialFrom, String initialTo) {
		this.callback = callback;
		this.initialFrom = initialFrom;
		this.initialTo = initialTo;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so it closes only through a successful route. The fragment's own flag is
		// set too, as DialogFragment applies it to the dialog over the builder's.
		setCancelable(false);
		builder
		.setTitle(R.string.directions)
		.setCancelable(false)
		.setView(initView(getActivity().getLayoutInflater()))
		.setPositiveButton(R.string.route, new DialogInterface.OnClickListener() {

			// replaced in onShow so that the dialog stays open on invalid input
			@Override
			public void onClick(DialogInterface dialog, int which) {	}

		});

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface d) {
				// A View listener set on the button replaces AlertDialog's own handling, which
				// would dismiss the dialog after every click. The button exists only once the
				// dialog is shown.
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The location is needed only when a field holds the default location
						// text. For example, if from holds that text and getLastSuitableLocation
						// returns null, the no-location dialog appears and no route is requested.
						String defLocation = getString(R.string.search_bar_location_default_text);
						RensavelLocationManager rensavelLocationManager = ((RensavelApplication)getActivity().getApplication()).getRensavelLocationManager();
						Location currLoc = rensavelLocationManager.getLastSuitableLocation(getActivity());
						if ((defLocation.equalsIgnoreCase(fromText.getText().toString()) && currLoc == null) ||
								(defLocation.equalsIgnoreCase(toText.getText().toString()) && currLoc == null)) {
							Utils.showNoLocationDialog(TabletRouteDilaog.this);
						} else {
							// Analytics are sent only when the dialog was opened with an item.
							if (mItem != null) {
								AnalyticsFacade.sendGetDirections(v.getContext(),
										mItem.getUid(), mPosition, mItem.getAdvertisementType());
							}

							callback.route(fromText.getText().toString(), toText.getText().toString(), isCar);
						}
					}
				});

			}
		});

		return dialog;
	}

	public View initView(LayoutInflater inflater) {
		final View v = inflater.inflate(R.layout.route_dialog, null, false);
		activity = getActivity();
		
		// Both suggestion managers share one database helper. Each field gets its own manager and
		// adapter, wired both ways through setAdapter.
		final UserSuggestionDBHelper dbHelper = new UserSuggestionDBHelper(getActivity());
		WhereManager fromManager = new WhereManager(getActivity(), dbHelper);
		AutoSuggestionAdapter fromAdapter = new AutoSuggestionAdapter(getActivity(), fromManager);
		fromManager.setAdapter(fromAdapter);
		
		WhereManager toManager = new WhereManager(getActivity(), dbHelper);
		AutoSuggestionAdapter toAdapter = new AutoSuggestionAdapter(getActivity(), toManager);
		toManager.setAdapter(toAdapter);

		RadioGroup routeType = (RadioGroup) v.findViewById(R.id.routing_type);
		routeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the car button sets pedestrian mode.
				isCar = checkedId == R.id.car_mode_routing;			
			}
		});

		fromText = (AutoCompleteTextView) v.findViewById(R.id.from_location_text);
		toText = (AutoCompleteTextView) v.findViewById(R.id.to_location_text);
		fromText.setText(initialFrom);
		toText.setText(initialTo);
		fromText.setAdapter(fromAdapter);
		toText.setAdapter(toAdapter);


		ImageButton switchButton = (ImageButton) v.findViewById(R.id.change_dest_button);
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the two field texts and also calls swap on the shared DirectionsHelper
				// instance.
				CharSequence temp = fromText.getText();
				fromText.setText(toText.getText());
				toText.setText(temp);
				DirectionsHelper.instance.swap();
				
			}
		});
		
		final ImageButton clearFromButton = (ImageButton) v.findViewById(R.id.clear_from_location_btn);
		clearFromButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromText.setText("");
				// Hides the button but keeps its layout space.
				clearFromButton.setVisibility(View.INVISIBLE);				
			}
		});

		final ImageButton clearToButton = (ImageButton) v.findViewById(R.id.clear_to_location_btn);
		clearToButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toText.setText("");
				clearToButton.setVisibility(View.INVISIBLE);
			}
		});
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restored by the system (e.g. after a rotation) without its caller's callback: the map
		// opens the dialog anew with the restored texts and item, so the route button has a callback
		// again.
		if (callback == null) {
			// The static item is saved and put back after showDirectionDialog, which is passed
			// null as the item. This keeps the analytics item across the reopen.
			Item item = mItem;
			dismiss();
			((MapFragment) getFragmentManager().findFragmentByTag(MapFragment.TAG)).showDirectionDialog(
					fromText.getText().toString(), toText.getText().toString(), null, mPosition);
			mItem = item;
		}
	}
	
	@Override
	public void onDestroy() {
		// Uses the from field's window token to close the soft keyboard before the fragment is
		// destroyed.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fromText.getWindowToken(), 0);
		super.onDestroy();
	}
}

/*
 * A bar for entering a route request. It has from and to auto-complete fields backed by one
 * suggestion database, a car or pedestrian choice, swap and clear buttons, and a route button.
 * startDialog wraps the caller's callback so the bar's back stack entry is popped before the
 * caller runs. It also stores the item and list position in static fields, which every instance
 * shares and which are used for analytics. The route button stops with a no-location dialog when
 * either field holds the default location text and no suitable location is known. If the bar is
 * restored without a callback, onStart has the map open a new one.
 */
package com.rensavel.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.rensavel.suggestion.AutoSuggestionAdapter;
import com.rensavel.suggestion.UserSuggestionDBHelper;
import com.rensavel.suggestion.WhereManager;
import com.rensavel.utils.Utils;
import com.map.geokit.extended.DirectionsHelper;

public class RoutingBarFragment extends Fragment {

	public static final String TAG = RoutingBarFragment.class.getSimpleName();
	
	/**
	 * Defaults to car until the radio group reports a change.
	 */
	private boolean isCar = true;
	private String  initialFrom;
	private String  initialTo;
	
	AutoCompleteTextView fromText;
	AutoCompleteTextView toText;
	private RouteDialogCallback callback;
	Activity activity;
	/**
	 * Static, so each startDialog call overwrites the values for all instances. A null item means
	 * no analytics event is sent.
	 */
	public static Item mItem = null;
	public static int mPosition;
	
	public static void startDialog(FragmentActivity activity, RouteDialogCallback callback, String initialFrom, String initialTo, Item item, int position) {
		
		FragmentManager manager	= activity.getSupportFragmentManager();
		FragmentTransaction transact = manager.beginTransaction();
		RoutingBarFragment searchFragment = new RoutingBarFragment();
		mItem = item;
	    mPosition = position;
	    			
		// The bar's entry is popped before the caller's callback runs, so the bar is gone when the
		// caller reacts. popBackStack is asynchronous, so the removal happens after this call
		// returns.
		searchFragment.setCallback(new RouteDialogCallback() {
			
			@Override
			public void route(String from, String to, boolean isCar) {
				manager.popBackStack();	
				callback.route(from, to, isCar);
			}
		}, initialFrom, initialTo);
		
		transact.add(R.id.overlay_content, searchFragment, TAG);
		// The entry is named by TAG; the pop in the wrapper removes the top entry.
		transact.addToBackStack(TAG);
		transact.commit();
	}
	
	public void setCallback(RouteDialogCallback callback, String initialFrom, String initialTo) {
		this.callback = callback;
		this.initialFrom = initialFrom;
		this.initialTo = initialTo;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.route_bar_fragment, container, false);
		
		activity = getActivity();
		// One database helper serves both fields; each field gets its own manager and adapter
		// pair.
		UserSuggestionDBHelper dbHelper = new UserSuggestionDBHelper(getActivity());
		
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
				// Any checked id other than the car button means pedestrian mode.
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
				CharSequence temp = fromText.getText();
				fromText.setText(toText.getText());
				toText.setText(temp);
				
				// After the field texts are swapped, the shared DirectionsHelper is told to swap
				// too.
				DirectionsHelper.instance.swap();
			}
		});
		
		Button routeButton = (Button) v.findViewById(R.id.request_route_button);
		routeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String defLocation = getString(R.string.search_bar_location_default_text);
				RensavelLocationManager rensavelLocationManager = ((RensavelApplication)getActivity().getApplication()).getRensavelLocationManager();
				Location currLoc = rensavelLocationManager.getLastSuitableLocation(getActivity());
				// Example: if the from field equals the default text, ignoring case, and no
				// location is known, the dialog is shown and nothing is routed. If a location is
				// known, the default text is passed on unchanged.
				if((defLocation.equalsIgnoreCase(fromText.getText().toString())&& currLoc == null)
						|| (defLocation.equalsIgnoreCase(toText.getText().toString())&& currLoc == null)){

					Utils.showNoLocationDialog(RoutingBarFragment.this);
				}else{
					if (mItem != null) {
						AnalyticsFacade.sendGetDirections(v.getContext(), mItem.getUid(),
								mPosition, mItem.getAdvertisementType());
					}
					// This callback is the wrapper from startDialog, so the bar's entry is popped
					// before the caller runs.
					callback.route(fromText.getText().toString(), toText.getText().toString(), isCar);
				}
			}
		});
		
		final ImageButton clearFromButton = (ImageButton) v.findViewById(R.id.clear_from_location_btn);
		clearFromButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each clear button empties its own field and hides itself.
				fromText.setText("");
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
		// opens the bar anew with the restored texts and item, so the route button has a callback
		// again.
		if (callback == null) {
			// The reopening passes a null item, so mItem is saved first and put back afterwards to
			// keep the analytics data.
			Item item = mItem;
			getFragmentManager().popBackStack();
			((MapFragment) getFragmentManager().findFragmentByTag(MapFragment.TAG)).showDirectionDialog(
					fromText.getText().toString(), toText.getText().toString(), null, mPosition);
			mItem = item;
		}
	}

	@Override
	public void onDestroy() {
		// Hides the soft keyboard through the from field's window before the fragment goes away.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fromText.getWindowToken(), 0); 
		super.onDestroy();
	}
	 
	/**
	 * Called with the two field texts as typed and the chosen mode.
	 */
	public interface RouteDialogCallback {
		void route(String from, String to, boolean isCar);
	}
}

/*
 * Shows the details of a computed route over the map: the from and to labels, the total distance
 * rounded to one decimal, the estimated time, a car or pedestrian icon and a list of route
 * instructions. The static starter creates the fragment, passes the route in through setRoute,
 * stores a starting list row in the arguments, hides the route panel and pushes the fragment onto
 * the back stack. Tapping an instruction moves the map's route bridge to that point and pops this
 * fragment. The edit button pops it and reopens the direction dialog with the shown texts.
 */
package com.rensavel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.routing.RouteInstructionsAdapter;
import com.rensavel.utils.Utils;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteInstruction;

import java.util.LinkedList;

public class RouteDetailsFragment extends Fragment {

	public final static String TAG                 = RouteDetailsFragment.class.getSimpleName();
	public final static String ROUTE_LENGTH        = "route_lenght";
	public final static String INSTRUCTION_POS     = "instruction_pos";
	
	private TextView mFrom;
	private TextView mTo;
	private TextView mTotalDistance;
	private TextView mApprox;
	
	private ImageView mRoutingModeIcon;
	private ImageButton mEditRoute;
	
	private Route mRoute;
	private ListView mInstructionsList;
	private String from;
	private String to;
	private boolean isCar;
	private int number;
	
	private RouteInstructionsAdapter mAdapter;
	
	/**
	 * List row 0 is not a route point, so rows are shifted down by one. Tapping row 0 only clears
	 * the map dialogs. Tapping row 3 selects route point 2 and shows its dialog.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			MapFragment fragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
			if (fragment != null) {
				MapBridge mapBridge = fragment.getMapBridge();
				
				position--;
				if (position < 0) {
					mapBridge.clearMapDialogs();
				} else {
					
					mapBridge.getRouteBridge().setCurrentPoint(position);
					mapBridge.getRouteBridge().showCurrentDialog();
				
					// Removes the top back stack entry at once, so the map and the dialog just
					// opened come back into view.
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			}
		}
	};
	
	private final View.OnClickListener mStartRoutingBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			MapFragment fragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
			if (fragment != null) {
				// The fragment is popped first, then the dialog opens over the map with no item
				// and position -1.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				fragment.showDirectionDialog(mFrom.getText().toString(), mTo.getText().toString(), null, -1);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The header icon is refreshed on attach and on detach, so it matches whether this
		// fragment is showing.
		HeaderBarFragment.refreshIcon(getActivity());
	}
	
	@Override
	public void onDetach() {
		// The activity is read before super.onDetach(), so the refresh below gets the activity
		// this fragment is leaving.
		FragmentActivity activity = getActivity();
		super.onDetach();
		
		HeaderBarFragment.refreshIcon(activity);
	}
	
	public static void startRouteDetailsFragment(FragmentActivity context, Route route, String from, String to, boolean isCar, int number) {
		// Starts the list at instruction 0.
		startRouteDetailsFragment(context, 0, route, from, to, isCar, number);
	}
	
	/**
	 * instructionNumber goes into the arguments and is applied in initUI. number, unless it is -1,
	 * is applied afterwards in onViewCreated and so overrides it.
	 */
	public static void startRouteDetailsFragment(FragmentActivity context, int instructionNumber, Route route, String from, String to, boolean isCar, int number) {
		FragmentManager manager = context.getSupportFragmentManager();
		Fragment mapFragment = manager.findFragmentByTag(MapFragment.TAG);
		Fragment routePanelFragment = manager.findFragmentByTag(RoutePanelFragment.TAG);
		
		FragmentTransaction transact = manager.beginTransaction();
		RouteDetailsFragment routeDetails = new RouteDetailsFragment();
		routeDetails.setRoute(route, from, to,isCar, number);
		Bundle args = new Bundle();
		args.putInt(INSTRUCTION_POS, instructionNumber);
		routeDetails.setArguments(args);
		
		
		if (routePanelFragment != null) {
			// The panel is hidden rather than removed, so popping this back stack entry shows it
			// again.
			transact.hide(routePanelFragment);
		}
		transact.add(R.id.overlay_map_content, routeDetails, TAG);
		transact.addToBackStack(null);
		transact.commit();
		// Runs the commit now, so the fragment is added before this method returns.
		manager.executePendingTransactions();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.route_details, container, false);
		mFrom = (TextView) v.findViewById(R.id.route_details_from);
		mTo = (TextView) v.findViewById(R.id.route_details_to);
		mTotalDistance = (TextView) v.findViewById(R.id.route_details_total_distance);
		mApprox = (TextView) v.findViewById(R.id.route_details_approx);
		mRoutingModeIcon = (ImageView) v.findViewById(R.id.route_details_routing_mode);
		mEditRoute = (ImageButton) v.findViewById(R.id.edit_route);
		mInstructionsList = (ListView) v.findViewById(R.id.route_details_list);
		
		initUI();
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so this selection replaces the one made in initUI. Resetting
		// number to -1 stops it from being applied again when the view is recreated.
		if (number != -1) {
			mInstructionsList.setSelection(number);
			number = -1;
		}
	}
	
	private void initUI() {
	
		// Rounds to one decimal. For a length of 12.345: times 10 gives 123.45, Math.round gives
		// 123, and dividing by 10 gives 12.3.
		float distance = Math.round(mRoute.getLength() * 10) / 10.f;
		mTotalDistance.setText(distance + " " + mRoute.getDistanceUnit().toLowerCase());
		mApprox.setText(Utils.formatTime(getActivity(), mRoute.getTime()));
		mRoutingModeIcon.setImageResource(isCar ? R.drawable.car_mode : R.drawable.pedestrian_mode);
		
		mEditRoute.setOnClickListener(mStartRoutingBarClickListener);
		mFrom.setText(from);
		mTo.setText(to);
		
		Bundle args = new Bundle();
		args.putString("from", from);
		args.putString("to", to);
		args.putFloat("lenght", mRoute.getLength());
		// The instructions are copied, so removing the final one leaves the route's own list
		// unchanged. An empty instruction list makes removeLast throw.
		LinkedList<RouteInstruction> l = new LinkedList<RouteInstruction>(mRoute.getInstructions());
		l.removeLast();
		mAdapter = new RouteInstructionsAdapter( l , args, getActivity().getApplicationContext());
		mInstructionsList.setAdapter(mAdapter);
		mInstructionsList.setOnItemClickListener(mItemClickListener);
		// The arguments must exist; the static starter always sets them.
		int pos = getArguments().getInt(INSTRUCTION_POS);
		Log.d("RouteDebug", "" + pos);
		mInstructionsList.setSelection(pos);
	}

	/**
	 * The values are held only in fields, so this must run before the view is created, because
	 * initUI reads them.
	 */
	public void setRoute(Route route, String from, String to, boolean  isCar, int number) {
		mRoute = route;
		this.from = from;
		this.to = to;
		this.isCar = isCar;
		this.number = number;
	}
	
	public void notifyRouteControllerChanged() {

		// initUI touches views, so it is posted to the UI thread. This lets the method be called
		// from another thread. It rebuilds the adapter and resets the selection from the
		// arguments.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initUI();
			}
		});
	}
}

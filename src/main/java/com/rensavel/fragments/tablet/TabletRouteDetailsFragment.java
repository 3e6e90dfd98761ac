/*
 * Shows the current route in the tablet's left overlay pane: the from and to texts, total
 * distance, approximate time, a car or pedestrian icon and a list of turn instructions.
 * startRouteDetailsFragment builds the panel, calls setRoute to read the route from the MapBridge,
 * empties both overlay panes and adds the panel with a back-stack entry. onCreateView then fills
 * the views through initUI, or pops the panel when it has no route. Tapping an instruction moves
 * the route bridge to that point, notifyRouteControllerChanged re-reads the route and rebuilds the
 * views, and highlightVIA scrolls the list of the panel found by TAG. onExpand and onContract show
 * or hide the panel and switch the activity's expand button through the listener that onAttach
 * requires.
 */
package com.rensavel.fragments.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.fragments.MapFragment;
import com.rensavel.listeners.tablet.ExpandListener;
import com.rensavel.listeners.tablet.RensavelTabletActionsListner;
import com.rensavel.routing.RouteInstructionsAdapter;
import com.rensavel.utils.Utils;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteInstruction;

import java.util.LinkedList;

public class TabletRouteDetailsFragment extends Fragment implements ExpandListener{
	public static final String TAG = TabletRouteDetailsFragment.class.getSimpleName();
	public static final String INSTRUCTION_POS = "instruction_pos";
	private String from;
	private String to;
	private boolean isCar;
	private int instructionNumber;

	private Route mRoute;
	private RouteInstructionsAdapter mAdapter;
	private MapBridge mapBridge;

	private TextView mFrom;
	private TextView mTo;
	private TextView mTotalDistance;
	private TextView mApprox;
	private ImageView mRoutingModeIcon;
	private ImageButton mEditRoute;

	private ListView mInstructionsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens the panel with the first instruction (number 0) selected.
	 */
	public static void startRouteDetailsFragment(FragmentActivity context, MapBridge mapBridge, String from, String to, boolean isCar) {
		startRouteDetailsFragment(context, mapBridge, 0, from, to, isCar);
	}

	/**
	 * setRoute must run before the fragment's view is created, because onCreateView builds the UI
	 * from mRoute and closes the panel when it is null.
	 */
	public static void startRouteDetailsFragment(
			FragmentActivity context, MapBridge mapBridge, int instructionNumber, String from, String to, boolean isCar
			) {
		FragmentManager manager = context.getSupportFragmentManager();
		FragmentTransaction transact = manager.beginTransaction();
		TabletRouteDetailsFragment routeDetails = new TabletRouteDetailsFragment();
		routeDetails.setRoute(mapBridge, from, to, isCar, instructionNumber);

		// The removals are committed as their own transactions before this add is committed.
		clearOverlayPanes(manager);

		// Tagged with TAG so that highlightVIA can find the panel later.
		transact.add(R.id.overlay_content_left, routeDetails, TAG);
		transact.addToBackStack(null);
		transact.commit();
	}

	/** Empties both overlay panes, as a panel opened in the left pane needs. */
	public static void clearOverlayPanes(FragmentManager manager) {
		// For each pane that holds a fragment, the removal is committed and one back-stack entry
		// is popped. This matches the entry added with each panel, and an empty pane pops nothing.
		Fragment fragment = manager.findFragmentById(R.id.overlay_content_left);
		if (fragment != null) {
			manager.beginTransaction().remove(fragment).commit();
			manager.popBackStack();
		}
		fragment = manager.findFragmentById(R.id.overlay_content_right);
		if (fragment != null) {
			manager.beginTransaction().remove(fragment).commit();
			manager.popBackStack();
		}
	}

	/**
	 * The route is read once, at call time. mapBridge is kept so that item clicks and
	 * notifyRouteControllerChanged can reach the route bridge later.
	 */
	public void setRoute(MapBridge mapBridge, String from, String to, boolean isCar, int instructionNumber) {
		this.mapBridge = mapBridge;
		this.instructionNumber = instructionNumber;
		this.mRoute = mapBridge.getRouteBridge().getRouteResponse().getRoute();
		this.from = from;
		this.to = to;
		this.isCar = isCar;
	}

	/**
	 * Does nothing when no fragment tagged TAG is attached. Otherwise it selects the given
	 * instruction index in that panel's list.
	 */
	public static void highlightVIA(FragmentActivity context, Route route, int instructionNumber) {
		FragmentManager manager = context.getSupportFragmentManager();
		TabletRouteDetailsFragment routePanelFragment =(TabletRouteDetailsFragment)manager.findFragmentByTag(TAG);
		if(routePanelFragment != null) {
			routePanelFragment.getInstructionsList().setSelection(instructionNumber);
		}
	}

	private RensavelTabletActionsListner rensavelActionsListner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity owns the expand button that onExpand and onContract switch, so attaching to
		// any other activity fails at once.
		if (!(activity instanceof RensavelTabletActionsListner)) {
			throw new IllegalArgumentException("Activity must implement RensavelActionsListner");
		}
		
		rensavelActionsListner = (RensavelTabletActionsListner) activity;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.route_details, container, false);
		final CheckBox button = (CheckBox) v.findViewById(R.id.expandButton);
		// The expand checkbox is always shown unchecked. A click resets it and hides the panel
		// through onContract.
		button.setChecked(false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setChecked(false);
				onContract();
			}
		});
		TextView title = (TextView) v.findViewById(R.id.subview_header_title);
		title.setText(R.string.directions);
		
		mFrom = (TextView) v.findViewById(R.id.route_details_from);
		mTo = (TextView) v.findViewById(R.id.route_details_to);
		
		mTotalDistance = (TextView) v.findViewById(R.id.route_details_total_distance);
		mApprox = (TextView) v.findViewById(R.id.route_details_approx);
		mRoutingModeIcon = (ImageView) v.findViewById(R.id.route_details_routing_mode);
		mEditRoute = (ImageButton) v.findViewById(R.id.edit_route);
		
		mInstructionsList = (ListView) v.findViewById(R.id.route_details_list);
		
		if (mRoute != null) {
			initUI();
		} else {
			// Restored by the system (e.g. after a rotation) without setRoute: the recreated map
			// holds no route, so the panel closes.
			getFragmentManager().popBackStack();
		}
		
		return v;
	}
	
	@SuppressLint("DefaultLocale")
	private void initUI() {
		// Rounds to one decimal place. For example, a length of 12.36 becomes 123.6, which rounds
		// to 124 and gives 12.4.
		final float distance = Math.round(mRoute.getLength() * 10.f) / 10.f;
		
		mTotalDistance.setText(distance + " " + mRoute.getDistanceUnit().toLowerCase());
		mApprox.setText(Utils.formatTime(getActivity(), mRoute.getTime()));
		mRoutingModeIcon.setImageResource(isCar ? R.drawable.car_mode : R.drawable.pedestrian_mode);
		mEditRoute.setOnClickListener(mStartRoutingBarClickListener);
		
		mFrom.setText(from);
		mTo.setText(to);
		
		final Bundle args = new Bundle();
		args.putString("from", from);
		args.putString("to", to);
		// The adapter receives the endpoints and the unrounded length under these keys.
		args.putFloat("lenght", mRoute.getLength());
		
		// the last instruction is not shown in the list
		final LinkedList<RouteInstruction> l = new LinkedList<RouteInstruction>(mRoute.getInstructions());
		// On a route with no instructions, removeLast throws NoSuchElementException.
		l.removeLast();
		
		mAdapter = new RouteInstructionsAdapter(l, args, 
				getActivity().getApplicationContext());
		
		mInstructionsList.setAdapter(mAdapter);
		mInstructionsList.setOnItemClickListener(mItemClickListener);
		// Scrolls to the instruction number given at start, or to 0 by default.
		mInstructionsList.setSelection(instructionNumber);
	}

	public void notifyRouteControllerChanged() {
		// Posted to the UI thread because the route is re-read and initUI then resets every view
		// and installs a new adapter.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRoute = mapBridge.getRouteBridge().getRouteResponse().getRoute();
				initUI();
			}
		});
	}

	public ListView getInstructionsList() {
		return mInstructionsList;
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions are one ahead of the route bridge's point indexes. Position 0 gives
			// -1, which clears the map dialogs instead, while position 3 selects point 2.
			final int i = position - 1;
			
			if(i < 0) {
				mapBridge.clearMapDialogs();
				return;
			}

			mapBridge.getRouteBridge().setCurrentPoint(i);
			mapBridge.getRouteBridge().showCurrentDialog();
		}
	};
	
	private final View.OnClickListener mStartRoutingBarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing happens if there is no map fragment. Otherwise this panel is popped at once,
			// and the direction dialog opens with the current texts, no item and position -1.
			final MapFragment fragment = (MapFragment)getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
			if(fragment != null) {
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				fragment.showDirectionDialog(
						mFrom.getText().toString(), mTo.getText().toString(), null, -1);
			}
		}
	};

	@Override
	public void onExpand() {
		// Paired with onContract: the panel is shown and the expand button is hidden, or the other
		// way round.
		getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
		rensavelActionsListner.hideExpandButton();
	}

	@Override 
	public void onContract() {
		getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
		rensavelActionsListner.showExpandButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows a route panel over the map. From it the user steps through route points, slides the panel
 * out of view and back, opens the instruction list, edits the route or closes the panel. The
 * static starter puts the MapBridge and the MapFragment straight into fields before adding the
 * fragment to the back stack. Every listener depends on both being set, and nothing restores them
 * if the fragment is recreated. The previous and next buttons move the route bridge's current
 * point and disable themselves at either end. On destroy, the bridge is told to pop its stack and
 * fit the map again.
 */
package com.rensavel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.rensavel.R;
import com.rensavel.utils.UIUtils;
import com.map.geokit.interfaces.MapBridge;
import com.map.geokit.interfaces.RouteBridge;
import com.map.geokit.interfaces.RouteSearchCallback;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteResponse;

public class RoutePanelFragment extends Fragment {

	public final static String TAG = RoutePanelFragment.class.getSimpleName();

	private View mPanelView;
	
	private ImageButton mHidePanel;
	private ImageButton mShowPanel;
	private ImageButton mEditRoute;
	private ImageButton mClosePanel;
	private ImageButton mShowRouteDetails;
	private ImageButton mNextPoint;
	private ImageButton mPrevPoint;
	
	private MapBridge mapBridge;
	private MapFragment mapFragment;  
	
	private final View.OnClickListener mShowRoutePanelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Slides horizontally from one panel width off to the left (-1 of its own width) to
			// its resting place (0).
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, 
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, 0, 
					Animation.RELATIVE_TO_SELF, 0);
			
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The panel is made visible when the slide starts, not when it ends, so the
					// slide itself can be seen.
					mPanelView.setVisibility(View.VISIBLE);
					mHidePanel.setClickable(true);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			
			translateAnimation.setDuration(400);
			mPanelView.startAnimation(translateAnimation);
		}
	};
	
	private final View.OnClickListener mHideRoutePanelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Slides the panel from its resting place to one width off to the left.
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
					Animation.RELATIVE_TO_SELF, -1,
					Animation.ABSOLUTE, 0, 
					Animation.RELATIVE_TO_SELF, 0);
			
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The panel is set to GONE only after the slide ends. While the panel is
					// hidden, the hide button cannot be clicked; the show animation makes it
					// clickable again.
					mPanelView.setVisibility(View.GONE);
					mHidePanel.setClickable(false);
				}
			});
			
			translateAnimation.setDuration(400);
			mPanelView.startAnimation(translateAnimation);
		}
	};
	
	private final View.OnClickListener mClosePanelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			// Removes the top back stack entry, which is this panel when it is the last fragment
			// added. Then it flushes any pending transactions.
			manager.popBackStackImmediate();
			manager.executePendingTransactions();
		}
	};
	
	private final View.OnClickListener mMoveNextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mapBridge.getRouteBridge().nextPoint();
			mapBridge.getRouteBridge().showCurrentDialog();
			mPrevPoint.setEnabled(true);
			// Disables next at the last point. With 5 points, moving from 3 to 4 makes 4 equal 5 -
			// 1, so the button turns off. After moving forward, previous is always enabled again.
			if (mapBridge.getRouteBridge().getCurrentPoint() == mapBridge.getRouteBridge().pointsCount() - 1) {
				mNextPoint.setEnabled(false);
			}
		}
	};
	
	private final View.OnClickListener mMovePrevListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mapBridge.getRouteBridge().prevPoint();
			mapBridge.getRouteBridge().showCurrentDialog();
			mNextPoint.setEnabled(true);
			// At point 0 there is nothing earlier, so previous is disabled; next is enabled again
			// because a step back always leaves room ahead.
			if (mapBridge.getRouteBridge().getCurrentPoint() == 0) {
				mPrevPoint.setEnabled(false);
			}
		}
	};
	
	private final View.OnClickListener mEditRouteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the routing bar with the default location text as the start, the bridge's
			// current destination, no item and position -1.
			RoutingBarFragment.startDialog(getActivity(), new RoutingBarFragment.RouteDialogCallback() {
				
				@Override
				public void route(String from, String to, boolean isCar) {
					mapFragment.showProgress();
					// The progress indicator shown before the search is hidden on both success and
					// error; only an error shows a dialog.
					mapBridge.getRouteBridge().route(isCar, from, to, getActivity().getString(R.string.search_bar_location_default_text), new RouteSearchCallback() {
						
						@Override
						public void onSuccess(RouteResponse result) {
							mapFragment.hideProgress();
						}
						
						@Override
						public void onError() {
							mapFragment.hideProgress();
							UIUtils.showErrorDialog(getActivity(), getString(R.string.service_temporarily_unavailable), getString(R.string.connecttion_error), null);
						}
					});
				}
			}, getActivity().getString(R.string.search_bar_location_default_text), mapBridge.getRouteBridge().getToText(), null, -1);
		}
	};
	
	private final View.OnClickListener mDetailsRouteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RouteBridge routeBridge =  mapBridge.getRouteBridge();
			// Opens the instruction list for the bridge's current route. Number -1 leaves only
			// instruction 0 from the arguments as the first selection.
			RouteDetailsFragment.startRouteDetailsFragment(getActivity(), routeBridge.getRouteResponse().getRoute(), 
					routeBridge.getFromText(), routeBridge.getToText(), routeBridge.isCar(), -1);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.route_panel_fragment, container, false);
		mPanelView = v.findViewById(R.id.route_panel);
		
		/**
		 * Add listeners to UI.
		 */
		mHidePanel = (ImageButton) v.findViewById(R.id.hide_route_panel);
		mHidePanel.setOnClickListener(mHideRoutePanelListener);
		mEditRoute = (ImageButton) v.findViewById(R.id.edit_route);
		mEditRoute.setOnClickListener(mEditRouteListener);
		mShowRouteDetails = (ImageButton) v.findViewById(R.id.show_route_details);
		mShowRouteDetails.setOnClickListener(mDetailsRouteListener);
		mPrevPoint = (ImageButton) v.findViewById(R.id.prev_point);
		mPrevPoint.setOnClickListener(mMovePrevListener);
		mNextPoint = (ImageButton) v.findViewById(R.id.next_point);
		mNextPoint.setOnClickListener(mMoveNextListener);
		
		mClosePanel = (ImageButton) v.findViewById(R.id.close_route_panel);
		mClosePanel.setOnClickListener(mClosePanelListener);
		mShowPanel = (ImageButton) v.findViewById(R.id.show_route_panel);
		mShowPanel.setOnClickListener(mShowRoutePanelListener);
		
		return v;
	}
	
	/**
	 * Unlike the details starter, this one does not flush the transaction, so the panel is added
	 * after the commit runs.
	 */
	public static void startRoutePanelFragment (FragmentActivity activity, MapBridge routeManager, MapFragment mapFragment) {
		Log.d("Route test", "TEMP TEST startRoutePanelFragment");
		FragmentManager manager	= activity.getSupportFragmentManager();
		FragmentTransaction transact = manager.beginTransaction();
		RoutePanelFragment routePanelFragment = new RoutePanelFragment();
		routePanelFragment.setRouteController(routeManager);
		routePanelFragment.mapFragment = mapFragment;
		transact.add(R.id.overlay_map_content, routePanelFragment, TAG);
		transact.addToBackStack(null);
		transact.commit();
	}
	
	public void setRouteController(MapBridge mRouteController) {
		this.mapBridge = mRouteController;
	}
	
	/**
	 * Null until onCreateView has run.
	 */
	public ImageButton getPrevPoint() {
		return mPrevPoint;
	}
	
	public ImageButton getNextPoint() {
		return mNextPoint;
	}
	
	@Override
	public void onDestroy() {
		// Any exception from the bridge calls is ignored, so super.onDestroy() still runs.
		try {
			mapBridge.popStack();
			mapBridge.boundMap();
		} catch (Exception e) {}
		super.onDestroy();
	}
}

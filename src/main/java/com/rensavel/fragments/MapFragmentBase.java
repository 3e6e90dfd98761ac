/*
 * Abstract base for map screens. It inflates the map layout, asks the subclass for a MapBridge in
 * onViewCreated, and forwards the start, resume, pause and stop calls to that bridge, which
 * therefore exists before onStart runs. On phones it also manages a slide-in point-of-interest
 * panel with a dial button, a move-to-location button that is re-anchored around that panel, a
 * navigation launcher, and a dialog that switches between the white and yellow pages data held in
 * the application object. Subclasses supply the bridge and the map-specific actions through the
 * abstract methods. Each resume recenters the map and rebuilds the POI data.
 */
package com.rensavel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavel.RensavelApplication;
import com.rensavel.R;
import com.rensavel.activities.BaseActivity;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.Contact;
import com.rensavel.entity.ContactInfo;
import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.listeners.OnBackPressed;
import com.rensavel.utils.GpsChecker;
import com.rensavel.utils.Utils;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Overlay;

public abstract class MapFragmentBase extends Fragment implements OnBackPressed {
	public static final String TAG = MapFragmentBase.class.getSimpleName();
	
	/**
	 * Read once in onAttach from the isTablet resource. Every phone-only branch in this class
	 * tests it.
	 */
	protected boolean isTablet;
	protected MapBridge mapBridge;
	protected ImageButton mMoveToUserLocationButton;
	protected ImageButton mLaunchNavigation;
	/**
	 * Assigned only on phones in onCreateView, so it stays null on tablets. hidePOIInfoContainer
	 * guards against that, but showPOIInfoContainer uses it directly and so needs the phone
	 * layout.
	 */
	protected View mPOIInfoContainer;
	protected Location currentLocation;
	/**
	 * One dialog instance is shared by showProgress and hideProgress.
	 */
	private final ProgressDialogFragment progressDialog = new ProgressDialogFragment();

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		isTablet = _activity.getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the options-menu callbacks, so onPrepareOptionsMenu runs and can open the
		// switcher.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.map_fragment, container, false);
		mMoveToUserLocationButton = (ImageButton) v.findViewById(R.id.move_to_user_location);
		mLaunchNavigation = (ImageButton) v.findViewById(R.id.launch_navigation);
		// Only phones get click listeners. On tablets both buttons are hidden and stay without
		// listeners.
		if (!isTablet) {
			mMoveToUserLocationButton.setOnClickListener(mMovetoLocationListener);
			mPOIInfoContainer = v.findViewById(R.id.poi_info_container);
			mLaunchNavigation.setOnClickListener(launchGoogleNavigationListener);
			// set hidden state.
			mLaunchNavigation.setVisibility(View.GONE);
		}
		if (isTablet) {
			mLaunchNavigation.setVisibility(View.GONE);
			mMoveToUserLocationButton.setVisibility(View.INVISIBLE);
		}
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (!isTablet) {
			// The phone layout expects a header fragment tagged "HeaderBarFragment"; its settings
			// button opens the switcher dialog.
			HeaderBarFragment fragment = (HeaderBarFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
			fragment.setSettingsOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSwitcherMenu();
				}
			});
			
			// show menu item if there is only one type of data available.
			RensavelApplication application = (RensavelApplication) getActivity().getApplication();
			if(application.getWhitePagesResponseData() == null || application.getYellowPagesResponseData() == null) {
				// Menu support was already enabled in onCreate, so this call sets the same state
				// again.
				setHasOptionsMenu(true);
			}
		}
		
		// Created here, after the view exists, because the onStart, onResume, onPause and onStop
		// callbacks all use it.
		mapBridge = createMapBridge();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapBridge.pause();
		// After the bridge pauses, the subclass drops the stored position of the selected item.
		deletePosition4SelectedItem();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapBridge.resume();
		// Each resume recenters on the default location, so any panning done before a pause is not
		// kept.
		mapBridge.centerInDefaultLocation();
		// request map render.
		mapBridge.getGeoKit().getGeoKitContext().worldView.requestRender();
		
		boolean mapReady = mapBridge.getGeoKit().getGeoKitContext().isMapReady;
		boolean viewPortReady = mapBridge.getGeoKit().getGeoKitContext().isViewPortReady;
		// The two readiness flags are only logged, at warning level; they do not change what
		// happens next.
		Log.w(TAG, String.format("map ready: %b; viewport ready: %b", mapReady, viewPortReady));
		
		// The subclass rebuilds POI data on every resume, so it reflects the page type or branch
		// currently stored in the application.
		resetPOIControllerToNewData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mapBridge.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!isTablet) {
			// On phones the panel is closed on stop, so it is hidden when the fragment comes back.
			hidePOIInfoContainer();
		}
		mapBridge.stop();
	}

	@Override
	public void onBackPressed() {
		if(!isTablet) {
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
			if(fragment != null) {
				HeaderBarFragment headerBarFragment = (HeaderBarFragment) fragment;
				// On phones a back press only restores the header's action button; this method
				// itself removes no fragment.
				headerBarFragment.restoreActionButton();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (!isTablet) {

			RensavelApplication application = (RensavelApplication) getActivity().getApplication();
			// When both data sets exist, preparing the menu opens the switcher dialog directly.
			if (application.getWhitePagesResponseData() != null && application.getYellowPagesResponseData() != null) {
				showSwitcherMenu();
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void showPOIInfoContainer(final Item item) {
		// Keeps X fixed and slides Y from one full panel height below its place up to 0, so over
		// 200 ms the panel rises into view.
		TranslateAnimation tAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		tAnimation.setDuration(200);

		Button callButton = (Button) mPOIInfoContainer.findViewById(R.id.poi_call_button);

		// The panel is shown only when every step down to the telephone is non-null. In both cases
		// the location button is re-anchored above the panel, or to the bottom while it is gone.
		if (item == null || item.getItemDetails() == null || item.getItemDetails().getContact() == null
				|| item.getItemDetails().getContact().getContactInfo() == null || item.getItemDetails().getContact().getContactInfo().getTelephone() == null) {
			mPOIInfoContainer.setVisibility(View.GONE);
		} else {
			Contact contact = item.getItemDetails().getContact();
			ContactInfo contactInfo = contact.getContactInfo();
			// The button shows the display form of the number, while the click handler dials
			// getTelephoneValue.
			String telephoneString = contactInfo.getTelephone().getTelephoneToDisplay();
			callButton.setText(telephoneString);

			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactInfo contactInfo = item.getItemDetails().getContact().getContactInfo();
					String telephone = contactInfo.getTelephone().getTelephoneValue();
					String uri = "tel:" + telephone;
					// ACTION_DIAL opens the dialer with the trimmed tel: URI filled in and does
					// not place the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri.trim()));
					v.getContext().startActivity(intent);

					// The analytics event carries the item uid, its advertisement type and the
					// dialled number.
					AnalyticsFacade.sendCall(v.getContext(), item.getUid(), -1, item.getAdvertisementType(), telephone);
				}
			});

			TextView title = (TextView) mPOIInfoContainer.findViewById(R.id.poi_title);
			title.setText(item.getTitle());

			mPOIInfoContainer.startAnimation(tAnimation);
			mPOIInfoContainer.setVisibility(View.VISIBLE);
		}

		// New params are built on every call, so the ABOVE rule here and the ALIGN_PARENT_BOTTOM
		// rule in hidePOIInfoContainer never pile up on the same object.
		RelativeLayout.LayoutParams params = getUserLocationButtonParams();
		params.addRule(RelativeLayout.ABOVE, R.id.poi_info_container);
		params.alignWithParent = true;
		mMoveToUserLocationButton.setLayoutParams(params);
		
		// The navigation button is hidden whenever the panel state changes here.
		if(mLaunchNavigation != null) {
			mLaunchNavigation.setVisibility(View.GONE);
		}
	}

	protected void hidePOIInfoContainer() {
		// Null on tablets, so there the whole method does nothing.
		if(mPOIInfoContainer != null) {
			mPOIInfoContainer.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = getUserLocationButtonParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMoveToUserLocationButton.setLayoutParams(params);
			
			if(mLaunchNavigation != null) {
				mLaunchNavigation.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void showProgress() {
		progressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.TAG);
	}
	
	public void hideProgress() {
		// Any exception from dismiss is printed and swallowed, so calling this when no dialog is
		// showing does not end the screen.
		try {
		progressDialog.dismiss();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showSwitcherMenu() {
		if (!isTablet) {
			// The POI panel is closed before the switcher dialog is added.
			hidePOIInfoContainer();
			
			MapSwitcherDialogFragment fragment = new MapSwitcherDialogFragment();
			fragment.setOnSwitchListener(new MapSwitcherDialogFragment.MapSwitcherListener() {

				@Override
				public void onSwitchBetweenTabs(PagesTypes switchedToTab) {
					switchDisplayedPagesType(switchedToTab);
				}});
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transact = manager.beginTransaction();
			transact.add(fragment, MapSwitcherDialogFragment.TAG);
			// commitAllowingStateLoss avoids the IllegalStateException that commit throws after
			// state is saved, because this can be reached from menu preparation. The dialog may
			// then be lost.
			transact.commitAllowingStateLoss();
		}
	}

	private void switchDisplayedPagesType(PagesTypes type) {
		RensavelApplication app = (RensavelApplication) getActivity().getApplication();
		// Picking the type that is already current does nothing, so no reset, tab change or
		// analytics event happens.
		if(app.getCurrentPageType() != type) {
			app.setCurrentPageType(type);
			
			// The new type is stored in the application before the POI reset and the tab change
			// run.
			resetPOIControllerToNewData();
			
			BaseActivity activity = (BaseActivity) getActivity();
			activity.changeTab();

			//send analytics info about switching to the map 
			AnalyticsFacade.sendOewaMap(getActivity());
		}
	}
	
	public void startGoogleNavigation() {
		// Works only while a route is active. The last route marker is taken as the destination,
		// and an empty marker array does nothing.
		if(mapBridge.getRouteBridge().isRouting()) {
			Overlay[] overlays = mapBridge.getRouteBridge().getRouteMarkers();
			
			if(overlays.length > 0) {
				Overlay end = overlays[overlays.length-1];
				Location endLoc = Utils.convertPositionToLocation(end.getPosition());
				 Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				            Uri.parse("google.navigation:q=" + endLoc.getLatitude()+"," +endLoc.getLongitude()));
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(intent);	

			}
		}
	}
	
	
	private final View.OnClickListener mMovetoLocationListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			moveMapToUserLocation();
		}
	};
	
	private final View.OnClickListener launchGoogleNavigationListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Navigation starts only when GPS is available; otherwise the GPS settings screen is
			// shown.
			if(GpsChecker.isGpsAvailible(getActivity())) {
				startGoogleNavigation();	
			} else {
				GpsChecker.showGpsSettings(getActivity());
			}
		}
		
	};
	
	private RelativeLayout.LayoutParams  getUserLocationButtonParams() {
		// Wrap-content params anchored to the left with the mid margin on the bottom and left.
		// Callers add the vertical rule.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = (int) getResources().getDimension(R.dimen.common_dimen_mid);
		params.leftMargin = (int) getResources().getDimension(R.dimen.common_dimen_mid);
		return params;
	}

	/**
	 * Called once in every onViewCreated. The result is stored in mapBridge.
	 */
	abstract protected MapBridge createMapBridge();
	
	abstract protected void resetPOIControllerToNewData();
	
	abstract protected void moveMapToUserLocation();
	
	abstract protected void deletePosition4SelectedItem();
	
	abstract protected void centerMapToUserLOcation();
}

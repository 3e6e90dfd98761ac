/*
 * Shows the current tab's items on a map as numbered markers, together with a blue dot for the
 * user's location and any active route. One running counter numbers the markers: advertisements
 * first, then the category banner if present, then the list items. findTitle turns a marker number
 * back into its item using the same order, so the two must stay in step. Map callbacks such as
 * markerClick, info, directions, getTitle and getPosition all resolve their ids through findTitle.
 * executeMarkersUpdator redraws the map from mResponseData, mCurrentItem and
 * position4selectedItem, which setCameFrom and highlightMarker set beforehand; tablet and phone
 * take different branches throughout.
 */
package com.rensavel.fragments;

import android.annotation.TargetApi;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.rensavel.RensavelApplication;
import com.rensavel.RensavelLocationManager;
import com.rensavel.R;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.activities.tablet.TabletRensavelActivity;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.ChannelInfo;
import com.rensavel.entity.Contact;
import com.rensavel.entity.Item;
import com.rensavel.entity.ItemExt;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.PropertyList;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.fragments.tablet.TabletRouteDetailsFragment;
import com.rensavel.fragments.tablet.TabletRouteDilaog;
import com.rensavel.fragments.tablet.TabletSearchBarDialogFragment;
import com.rensavel.listeners.tablet.RensavelTabletActionsListner;
import com.rensavel.utils.PagesHelper;
import com.rensavel.utils.UIUtils;
import com.rensavel.utils.Utils;
import com.map.geokit.MapBridgeCreator;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.extended.DirectionsHelper;
import com.map.geokit.holders.markers.BlueDotHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.map.geokit.interfaces.MapBridge;
import com.map.geokit.interfaces.MapDataCallback;
import com.map.geokit.interfaces.RouteBridge;
import com.map.geokit.interfaces.RouteSearchCallback;
import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.api.RouteResponse;

import java.util.List;

public class MapFragment extends MapFragmentBase implements MapDataCallback {
	public static final String TAG = MapFragment.class.getSimpleName();
	
	/**
	 * default map center position
	 */
	private final static double DEFAULT_LATITUDE = 47.52462;
	/**
	 * Used only by createMapBridge as the map's starting centre; Position is built here, as
	 * everywhere in this class, with longitude before latitude.
	 */
	private final static double DEFAULT_LONGITUDE = 14.354267;

	/**
	 * Stays "list" until setCameFrom replaces it.
	 */
	private String cameFrom = "list";
	/**
	 * Created with the fragment, so it posts to the thread that built the fragment; routed() uses
	 * it for the delayed tablet refresh.
	 */
	private final Handler handler = new Handler();

	public String getCameFrom() {
		return cameFrom;
	}

	// record keeping
	private int position4selectedItem = -1;
	/**
	 * Together with position4selectedItem, which is -1 when no marker is to be selected, these
	 * fields hold what executeMarkersUpdator draws; mResponseData is reloaded from the application
	 * in resetPOIControllerToNewData.
	 */
	private PagesResponse mResponseData;
	/**
	 * Single item opened from a detail screen or app indexing. While set, the updater can show
	 * just this item, findTitle falls back to it when there is no tab data, and markerClick
	 * reports it whatever id was clicked.
	 */
	private Item mCurrentItem = null; 

	public MapBridge getMapBridge() {
		return mapBridge;
	}

	@Override
	protected MapBridge createMapBridge() {
		mapBridge = MapBridgeCreator.create(getActivity(), this, null,
				new Position(1,
						DEFAULT_LONGITUDE, DEFAULT_LATITUDE));
		return mapBridge;
	}

	/**
	 * method for calling after lockPosition, when we want to zoom map to
	 * selected item
	 */
	@Override
	protected void deletePosition4SelectedItem() {
		// Resets to the -1 sentinel, so the next marker update binds the map to all markers
		// instead of locking onto one.
		position4selectedItem = -1;
	}

	@Override
	public void moveMapToUserLocation() {
		// Asks the location manager asynchronously for the last suitable fix; the answer arrives
		// through the callbacks below, not as a return value.
		RensavelApplication hApplication = (RensavelApplication) getActivity()
				.getApplication();
		RensavelLocationManager locationManager = hApplication
				.getRensavelLocationManager();
		
		locationManager.getLastSuitableLocation(getActivity()
				.getApplicationContext(),
				new RensavelLocationManager.RensavelLocationRequest() {

					@Override
					public void locationRequestSuccess(Location location) {
						// Stores the result even when it is null, replacing any earlier fix; the
						// map is centred only on a non-null location.
						currentLocation = location;
						if (currentLocation != null) {
							centerMapToUserLOcation();
						}						
					}

					@Override
					public void locationRequestFail(int errorCode) {
						// PROVIDERS_DISABLED shows the no-location dialog only when no earlier location
						// is known. With an earlier location the map is still centred on it.
						if (currentLocation == null) {
							if (errorCode == RensavelLocationManager.PROVIDERS_DISABLED) {
								Utils.showNoLocationDialog(MapFragment.this);
							}
						} else {
							// A failure with an earlier fix known is only logged, and the map is
							// still centred on that older fix.
							Log.w(TAG,String.format("locationRequestFail errorCode: %d - still centerMapToUserLocation: currenLocation: ",
							errorCode,currentLocation));
							centerMapToUserLOcation();
						}										
					}
				});
	
		
	}

	@Override
	protected void centerMapToUserLOcation() {
		// Adds the blue dot again and centres on the user while keeping the current zoom level;
		// does nothing without a known location.
		if (currentLocation != null) {
			addUserPositionToMap();
			Position position = new Position(
					1,
					currentLocation.getLongitude(), currentLocation.getLatitude());
			GeoKit geoKit =	mapBridge.getGeoKit();
			geoKit.setCenterAndZoomLevel(position,
					mapBridge.getGeoKit().getZoomLevel(), false);
		}
	}

	/**
	 * Removes every overlay tagged with a BlueDotHolder before adding the new one, so repeated
	 * calls move the dot instead of stacking copies.
	 */
	private void addUserPositionToMap() {
		if (currentLocation != null) {
			Position position = new Position(
					1,
					currentLocation.getLongitude(), currentLocation.getLatitude());
			
			// remove old-dot
			Overlay[] allOverlays = mapBridge.getOverlays();
			for (Overlay overlay : allOverlays) {
				if (overlay instanceof SimpleOverlay) {
					SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
					if (simpleOverlay.getTag() instanceof BlueDotHolder) {
						mapBridge.remove(overlay);
					}
				}
			}
			
			BlueDotHolder blueDotHolder = new BlueDotHolder(mapBridge,
					position);
			mapBridge.add(blueDotHolder.getOverlay());
		}
	}

	@Override
	public void resetPOIControllerToNewData() {
		// Works only while the fragment is resumed; otherwise neither the data nor the markers
		// change.
		if (isResumed()) {
			// reset overlays and listener -> depends on sort / tab / category
			RensavelApplication hApplication = (RensavelApplication) getActivity()
					.getApplication();
			mResponseData = hApplication.getPagesResponseForCurrentTab();
			executeMarkersUpdator();
		}
	}

	/**
	 * Redraws the map in one of three modes: an active route is rebuilt, the tab's list is drawn
	 * as numbered markers, or the single mCurrentItem is shown. With none of these, the map is
	 * cleared and bound.
	 */
	private void executeMarkersUpdator() {
		// -1 means no pin; it is filled only on a tablet that is not routing, from the highlighted
		// marker found before clearing, so the highlight survives the redraw.
		int selectedPin = -1;
		boolean isRouting = mapBridge.getRouteBridge() != null && mapBridge.getRouteBridge().isRouting();

		// mode = detail map or from cat switch
		if (mResponseData == null && !isRouting && mCurrentItem == null) {
			mapBridge.clear();
			mapBridge.boundMap();
			// simply add new overlays and zoom in to them
		} else {
			// On the first draw the map state is pushed onto an empty stack. Later draws instead
			// clear the existing overlays, after the tablet has captured its highlighted pin.
			if (mapBridge.stackSize() == 0) {
				mapBridge.pushStack();
			} else {
				if (isTablet && !mapBridge.getRouteBridge().isRouting()) {

					Overlay[] allOverlays = mapBridge.getOverlays();
					for (Overlay overlay : allOverlays) {
						if (overlay instanceof SimpleOverlay) {
							SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
							if (simpleOverlay.getTag() instanceof MarkerHolder) {
								MarkerHolder markerHolder = (MarkerHolder) simpleOverlay
										.getTag();
								if (markerHolder.isHighlighted()) {
									selectedPin = markerHolder.getNumber();
								}
							}
						}
					}
				}
				mapBridge.clear();
				mLaunchNavigation.setVisibility(View.GONE);
			}

			// Clearing also removed the blue dot, so it is added again before the new markers.
			addUserPositionToMap();

			// While routing, the route is rebuilt, the dot is added again and the map is bound to
			// the result; no list markers are drawn.
			if (isRouting) {
				mapBridge.getRouteBridge().buildRoute();
				addUserPositionToMap();
				mapBridge.boundMap();

			} else if (mResponseData != null
					&& mResponseData.getChannel() != null
					&& mResponseData.getChannel().getItems() != null) {

				List<Item> items = mResponseData.getChannel().getItems();
				ChannelInfo channelInfo = mResponseData.getChannel()
						.getChannelInfo();
				double longitude;
				double latitude;
				if (channelInfo != null) {
					@SuppressWarnings("unchecked")
					List<Item> adverts = channelInfo
							.getMobsponAdvertisements();
					Item categoryBanner = channelInfo.getCategotyBanner();

					// The marker number. With 2 adverts, a banner and 3 items, the adverts are 0
					// and 1, the banner is 2 and the items are 3 to 5. It grows even when a marker
					// is skipped, so the numbers keep matching findTitle.
					int positionCounter = 0;
					// display ads in order for all screens
					for (int i = 0; i < adverts.size(); i++) {
						Item currentItem = adverts.get(i);
						ItemExt itemDet = currentItem.getItemDetails();

						longitude = itemDet.getLongitude();
						latitude = itemDet.getLatitude();
						// A point with both latitude and longitude strictly between -1 and 1 is
						// treated as having no location and is skipped. For example, (0, 0) is
						// skipped, but latitude 0.5 with longitude 14.3 is drawn.
						if (!((latitude > -1 && latitude < 1) && (longitude > -1 && longitude < 1))) {
							Position position = new Position(
									1,
									longitude, latitude);
							mapBridge.addMarker(positionCounter, position, "",
									true, false);
						}
						positionCounter++;
					}
					// The banner takes one number whenever it exists, even when it has no details
					// and so gets no marker.
					if (categoryBanner != null) {
						if (categoryBanner.getItemDetails() != null) {
							ItemExt itemExt4Categ = categoryBanner
									.getItemDetails();
							longitude = itemExt4Categ.getLongitude();
							latitude = itemExt4Categ.getLatitude();

							if (!((latitude > -1 && latitude < 1) && (longitude > -1 && longitude < 1))) {
								Position position = new Position(
										1,
										longitude, latitude);
								mapBridge.addMarker(positionCounter, position,
										"", true, false);
							}
						}
						positionCounter++;
					}

					for (int i = 0; i < items.size(); i++) {
						Item currentItem = items.get(i);
						if (currentItem.getItemDetails() != null) {
							ItemExt itemExt = currentItem.getItemDetails();
							longitude = itemExt.getLongitude();
							latitude = itemExt.getLatitude();
							if (!((latitude > -1 && latitude < 1) && (longitude > -1 && longitude < 1))) {
								// uiPrefix is the item's 1-based place in the list. With 3 leading
								// adverts and banner, counter 3 gives "1".
								TitleHolder lhTitleHolder = findTitle(positionCounter);
								Position position = new Position(
										1,
										longitude, latitude);
								// On a tablet, the marker whose number matches the pin captured
								// before clearing is drawn highlighted again.
								mapBridge.addMarker(positionCounter, position,
										lhTitleHolder.uiPrefix, false, isTablet
												&& positionCounter == selectedPin);
							}
						}
						positionCounter++;
					}
				}

				Log.w(TAG,
						"markerUpdater - if pos !=-1: position4selectedItem: "
								+ position4selectedItem);
				if (position4selectedItem != -1) {
					// lock position
					Item categotyBanner = channelInfo == null ? null : channelInfo.getCategotyBanner();
					if (categotyBanner != null
							&& PagesHelper.isExternalLink(categotyBanner
									.getLink())
							&& !isTablet
							&& position4selectedItem >= mResponseData
									.getChannel().getChannelInfo()
									.getMobsponAdvertisements().size()) {
						// On a phone with an external-link banner, an index at or past the advert
						// count is moved up by one. With 2 adverts, index 2 becomes marker 3, the
						// slot after the banner.
						position4selectedItem++;
					}

					Overlay[] allOverlays = mapBridge.getOverlays();
					fo: for (Overlay overlay : allOverlays) {
						if (overlay instanceof SimpleOverlay) {
							SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
							if (simpleOverlay.getTag() instanceof MarkerHolder) {
								MarkerHolder markerHolder = (MarkerHolder) simpleOverlay
										.getTag();
								// On a phone, the matching marker is clicked, centred at zoom 15,
								// the request is cleared, and the loop stops. On a tablet, it is
								// highlighted and centred at the current zoom, and the loop goes
								// on so that every other marker is unhighlighted.
								if (markerHolder.getNumber() == position4selectedItem) {
									if (!isTablet) {
										markerHolder.onClick(0, 0);
										mapBridge
												.centerInPosition(
														markerHolder
																.getOverlay()
																.getPosition(),
														15,
														true);
										position4selectedItem = -1;
										break fo;
									} else {
										markerHolder.setHighlighted(true);
										mapBridge
												.centerInPosition(
														markerHolder
																.getOverlay()
																.getPosition(),
														getMapBridge()
																.getGeoKit()
																.getZoomLevel(),
														true);
										position4selectedItem = -1;
									}
								} else {
									if (isTablet) {
										markerHolder.setHighlighted(false);
									}
								}

							}
						}
					}

				} else {
					// Without a pending selection the map is fitted to all markers drawn.
					mapBridge.boundMap();
				}
			} else if (mCurrentItem != null) {// show one current item from detail

				// The single item is drawn as marker 0, highlighted, and centred at zoom 15. With
				// no tab data, findTitle(0) falls back to mCurrentItem with prefix "1".
				int positionCounterTemp = 0;

				ItemExt itemDet = mCurrentItem.getItemDetails();

				double longitude = itemDet.getLongitude();
				double latitude = itemDet.getLatitude();
				if (!((latitude > -1 && latitude < 1) && (longitude > -1 && longitude < 1))) {
					TitleHolder lhTitleHolder = findTitle(positionCounterTemp);
					Position position = new Position(
							1,
							longitude, latitude);
					mapBridge.addMarker(positionCounterTemp, position,
							lhTitleHolder.uiPrefix, false, true);
					mapBridge.centerInPosition(position, 15, true);

				}

			}
			// remove navigation bar always
			mLaunchNavigation.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the details pager for the current page type, marked as coming from the map and
	 * positioned by the marker number.
	 */
	private void startDetailsActivity(Item item, int number) {
		RensavelApplication hApplication = (RensavelApplication) getActivity()
				.getApplication();
		PagesTypes pageType = hApplication.getCurrentPageType();

		Bundle bundle = DetailsFragmentViewPager.createBundle(pageType,
				DetailsFragmentViewPager.FromPage.MAP, number);
		DetailsActivity.startDetailsActivity(getActivity(), bundle);
	}

	@Override
	public void addInRoute(Position position) {
		// Adds the position as a via point and routes again with the bridge's existing mode, start
		// and end. The progress indicator stays up until either callback runs; on a tablet,
		// success reopens the route details.
		Log.d(TAG, "addInRoute...");
		showProgress();
		mapBridge.getRouteBridge().addVias(position);
		mapBridge.getRouteBridge().route(
				mapBridge.getRouteBridge().isCar(),
				mapBridge.getRouteBridge().getFrom(),
				mapBridge.getRouteBridge().getTo(), new RouteSearchCallback() {

					@Override
					public void onSuccess(RouteResponse routeResponse) {
						hideProgress();
						if (isTablet) {

							TabletRouteDetailsFragment
									.startRouteDetailsFragment(
											getActivity(),
											mapBridge,
											mapBridge.getRouteBridge()
													.getFromText(), mapBridge
													.getRouteBridge()
													.getToText(), mapBridge
													.getRouteBridge().isCar());

						}
					}

					@Override
					public void onError() {
						hideProgress();
						UIUtils.showErrorDialog(getActivity(),
								getString(R.string.service_temporarily_unavailable), 
								getString(R.string.connecttion_error), null);
					}
				});
	}

	@Override
	public void removeFromRoute(Position position) {
		Log.d(TAG, "removeFromRoute...");
		showProgress();
		mapBridge.getRouteBridge().removeVias(position);
		mapBridge.getRouteBridge().route(mapBridge.getRouteBridge().isCar(),
				mapBridge.getRouteBridge().getFrom(),
				mapBridge.getRouteBridge().getTo(), new RouteSearchCallback() {

					@Override
					public void onSuccess(RouteResponse routeResponse) {
						hideProgress();
						if (isTablet) {

							TabletRouteDetailsFragment
									.startRouteDetailsFragment(
											getActivity(),
											mapBridge,
											mapBridge.getRouteBridge()
													.getFromText(), mapBridge
													.getRouteBridge()
													.getToText(), mapBridge
													.getRouteBridge().isCar());

						}
					}

					@Override
					public void onError() {
						hideProgress();
						UIUtils.showErrorDialog(getActivity(),
								getString(R.string.service_temporarily_unavailable), 
								getString(R.string.connecttion_error), null);
					}
				});
	}

	public void hideNavigation() {
		mLaunchNavigation.setVisibility(View.GONE);
	}

	/**
	 * Only stores state. It takes effect on the next executeMarkersUpdator, and a position of -1
	 * means no marker is locked.
	 */
	public void setCameFrom(String cameFrom, int position, Item incomeCurrentItem) {		
		this.cameFrom = cameFrom;
		this.position4selectedItem = position;
		this.mCurrentItem = incomeCurrentItem;
	}
	
	public void setCurrentItemFromAppIndexing(Item currentItem){
		mCurrentItem = currentItem;		
	}
	
	/**
	 * Clears first, then redraws through resetPOIControllerToNewData, which only redraws while the
	 * fragment is resumed.
	 */
	public void updateMapAfterTabletInteraction() {
		// a key function - this will update the tablet map
		mapBridge.clear();
		resetPOIControllerToNewData();
	}

	@Override
	public void findNearby(int id, String poi, Position pos4poi) {
		String currentLocationText = getActivity().getString(
				R.string.search_bar_location_default_text);

		DirectionsHelper.instance.initialize(currentLocationText, poi, null,
				pos4poi);

		if (!isTablet) {
			startSearchBarFragment(poi);
		} else {
			startFindNearByDialogFragment(poi);
		}

	}

	/**
	 * Opens the tablet search dialog with the POI as "where_search". The last "what_search" term
	 * is read from the default preferences, defaulting to "".
	 */
	private void startFindNearByDialogFragment(String poi) {
		TabletSearchBarDialogFragment tabletSearchBarDialogFr = new TabletSearchBarDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("where_search", poi);
		tabletSearchBarDialogFr.setArguments(bundle);
		tabletSearchBarDialogFr.show(getActivity()
				.getSupportFragmentManager(), TabletSearchBarDialogFragment.TAG);

		// read last search term
		String whatSearch = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("what_search", "");
		bundle.putString("what_search", whatSearch);
		
	}

	/**
	 * Adds the search bar over R.id.overlay_content with both search terms as arguments, and puts
	 * it on the back stack so that Back removes it.
	 */
	private void startSearchBarFragment(String poi) {
		FragmentManager fm = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		SearchBarFragment searchbarFragment = new SearchBarFragment();

		Bundle bundle = new Bundle();
		bundle.putString("where_search", poi);
		String whatSearch = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("what_search", "");
		bundle.putString("what_search", whatSearch);

		searchbarFragment.setArguments(bundle);
		ft.add(R.id.overlay_content, searchbarFragment,
				SearchBarFragment.TAG);

		ft.addToBackStack(SearchBarFragment.TAG);
		ft.commit();
	}

	@Override
	public void directions(int id, String poi, Position pos4poi) {

		// Returns without any action when the tab has no response data, so single-item mode offers
		// no directions from here.
		RensavelApplication hApplication = (RensavelApplication) getActivity()
				.getApplication();
		if (mResponseData == null || mResponseData.getChannel() == null
				|| mResponseData.getChannel().getItems() == null) {
			return;
		}

		TitleHolder titleHolder = null;

		// An id of -1 uses TitleHolder.sTmp, the holder most recently built by any findTitle or
		// constructor call.
		if (id == -1) {
			titleHolder = TitleHolder.sTmp;
		} else {
			titleHolder = findTitle(id);
		}

		// Only a resolved item gets tracked. The helper is then started from the user's position
		// when one is known, and the route dialog is shown.
		if (titleHolder.item != null) {
			// track event
			AnalyticsFacade.sendShowGetDirectionsFields(getActivity(), 
					titleHolder.item.getUid(), 
					id, 
					titleHolder.item.getAdvertisementType());
			
			String currentLocationText = getActivity().getString(
					R.string.search_bar_location_default_text);

			DirectionsHelper.instance.initialize(currentLocationText, poi,
					currentLocation == null ? null : Utils
							.convertLocationToPosition(currentLocation),
					pos4poi);
			showDirectionDialog(currentLocationText, poi, titleHolder, id);
		}

	}

	public void showDirectionDialog(String from, String to,
			TitleHolder titleHolder, int spotNumber) {
		final String currentLocationText = getActivity().getString(R.string.search_bar_location_default_text);

		// Pushes the map state before routing, so that onError can pop it back and restore the map
		// seen before the attempt; stale via points are cleared first.
		RoutingBarFragment.RouteDialogCallback routeDialogCallback = new RoutingBarFragment.RouteDialogCallback() {

			@Override
			public void route(String arrivalPoint, String departurePoint,
					boolean isCar) {
				showProgress(); 
				mapBridge.pushStack();
				mapBridge.getRouteBridge().clearVias();

				mapBridge.getRouteBridge().route(isCar, arrivalPoint,
						departurePoint, currentLocationText, new RouteSearchCallback() {

							@Override
							public void onSuccess(RouteResponse routeResponse) {
								hidePOIInfoContainer();
								hideProgress();
								if (isTablet) {
									TabletRouteDetailsFragment
											.startRouteDetailsFragment(
													getActivity(),
													mapBridge,
													mapBridge
															.getRouteBridge()
															.getFromText(),
													mapBridge
															.getRouteBridge()
															.getToText(),
													mapBridge.getRouteBridge()
															.isCar());
								} else {
									// On a phone, a successful route shows the navigation button
									// and the route panel, which calls back into this fragment.
									mLaunchNavigation
											.setVisibility(View.VISIBLE);
									RoutePanelFragment.startRoutePanelFragment(
											getActivity(),
											mapBridge, MapFragment.this);
								}
							}

							@Override
							public void onError() {
								mapBridge.popStack();
								hideProgress();
								UIUtils.showErrorDialog(getActivity(),
										getString(R.string.service_temporarily_unavailable), 
										getString(R.string.connecttion_error),
										null);
							}
						});
			}
		};
		// The dialog gets a null item when no holder is given.
		Item item = null;
		if (titleHolder != null) {
			item = titleHolder.item;
		}

		if (isTablet) {
			TabletRouteDilaog.startDialog(getActivity(),
					routeDialogCallback, from, to, item, spotNumber);
		} else {
			RoutingBarFragment.startDialog(getActivity(),
					routeDialogCallback, from, to, item, spotNumber);
		}
	}

	@Override
	public void info(int id) {
		// Opens details on a phone only when the item has a title, has no external offer link, and
		// single-item mode is off. Otherwise an external link opens in the browser, and with
		// neither case the call only logs.
		final TitleHolder lhTitleHolder = findTitle(id);
		String externalOfferLink = externalOfferLink(lhTitleHolder.item);

		if (lhTitleHolder.item != null && lhTitleHolder.item.getTitle() != null
				&& !isTablet && externalOfferLink == null && mCurrentItem == null) {
			startDetailsActivity(lhTitleHolder.item, id);
		} else if (externalOfferLink != null) {
			PagesHelper.openURLinBrowser(getActivity(),
					externalOfferLink);
		} else if (mCurrentItem == null) {
			Log.w(TAG, "TODO: onClick: open detail for current item");
		}
		
	}

	/**
	 * Takes the external link of the first MYOFFERS entry. If PagesHelper treats it as external,
	 * the link's "q" query parameter is returned; otherwise the result is null.
	 */
	private String externalOfferLink(Item item) {
		String linkUrl = null;

		if (item != null
				&& item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS) != null
				&& item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS).getMyOffers() != null
				&& item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS).getMyOffers()
						.get(0) != null
				&& item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS).getMyOffers()
						.get(0).getExternalLink() != null) {
			linkUrl = item.getPropertyInfo(PropertyList.PropertyType.MYOFFERS).getMyOffers()
					.get(0).getExternalLink();
		}

		if (PagesHelper.isExternalLink(linkUrl)) {
			Uri uri = Uri.parse(linkUrl);

			return uri.getQueryParameter("q").toString();

		} else {
			return null;
		}
	}

	@Override
	public String getTitle(int id) {
		TitleHolder titleHolder = findTitle(id);
		Log.d(TAG, "founded title for id("
				+ id + ") = " + titleHolder.getHolderTitle()
				+ "; founded is null ->" + (titleHolder.item == null));
		return titleHolder.getHolderTitle();
	}

	@Override
	public void markerClick(int id) {
		Item clickedItem;
		if (mCurrentItem == null){
			TitleHolder titleHolder = findTitle(id);
			clickedItem =  titleHolder.item;
		} else {
			clickedItem = mCurrentItem; 
		}
		
		// tracking event
		if (clickedItem != null) {
			AnalyticsFacade.sendMapPinSelected(getActivity(),
					clickedItem.getUid());
		}
		
		if (isTablet) {
			if (mCurrentItem == null){
				RensavelTabletActionsListner tabletListener = (RensavelTabletActionsListner) getActivity();
				tabletListener.selectListViewItem(id, clickedItem);
			}
		} else {
			if (clickedItem != null && clickedItem.getTitle() != null) {
				showPOIInfoContainer(clickedItem);
			}
		}
	}

	/**
	 * Uses the same order as the marker numbering. With 2 adverts and a banner, numberPosition is
	 * 3: idf 1 gives advert 1 with no prefix, idf 2 gives the banner, and idf 4 gives list item 1
	 * with prefix "2". Without tab data, the result is mCurrentItem with prefix idf+1, or an empty
	 * holder.
	 */
	public TitleHolder findTitle(int idf) {
		RensavelApplication hApplication = (RensavelApplication) getActivity()
				.getApplication();
		PagesResponse data = hApplication.getPagesResponseForCurrentTab();

		if (data == null || data.getChannel() == null
				|| data.getChannel().getChannelInfo() == null
				|| data.getChannel().getItems() == null) {
			if (mCurrentItem != null) {
				return new TitleHolder(mCurrentItem, Integer.toString(idf + 1));
			} else {
				return new TitleHolder(null, null);
			}
		} else {
			ChannelInfo channelInfo = data.getChannel().getChannelInfo();
			@SuppressWarnings("unchecked")
			List<Item> adverts = channelInfo.getMobsponAdvertisements();
			Item categotyBanner = channelInfo.getCategotyBanner();

			List<Item> listViewData = data.getChannel().getItems();

			int numberPosition = adverts.size()
					+ (categotyBanner != null ? 1 : 0);
			Item foundItem = null;
			String uiPrefixNumber = null;

			if (idf >= numberPosition) {
				foundItem = listViewData.get(idf - numberPosition);
				uiPrefixNumber = Integer.toString(idf - numberPosition + 1);
			} else if (idf < adverts.size()) {
				foundItem = adverts.get(idf);
			} else if (idf == adverts.size() && categotyBanner != null) {
				foundItem = categotyBanner;
			}
			return new TitleHolder(foundItem, uiPrefixNumber);
		}
	}

	@Override
	public String getPositionString(int id) {
		TitleHolder titleHolder = findTitle(id);
		return titleHolder.getPositionString();
	}

	@Override
	public void routeMarkerClick(int id) {
		if (isTablet) {
			TabletRouteDetailsFragment.highlightVIA(getActivity(),
					getMapBridge().getRouteBridge().getRouteResponse()
							.getRoute(), id);
		}

	}

	@Override
	public void routeInfo(int id) {
		if (!isTablet) {
			RouteBridge routeBridge = mapBridge.getRouteBridge();
			RouteDetailsFragment.startRouteDetailsFragment(getActivity(),
					routeBridge.getRouteResponse().getRoute(),
					routeBridge.getFromText(), routeBridge.getToText(),
					routeBridge.isCar(), id + 1);
		}

	}

	/**
	 * Records the marker to select, then redraws; nothing changes unless the fragment is resumed.
	 */
	public void highlightMarker(int id) {
		position4selectedItem = id;
		resetPOIControllerToNewData();
	}

	@Override
	public void routed() {
		addUserPositionToMap();
		if (!isTablet) {
			RensavelApplication hApplication = (RensavelApplication) getActivity()
					.getApplication();
			RensavelLocationManager locationManager = hApplication
					.getRensavelLocationManager();
			locationManager.getLastSuitableLocation(getActivity(),
					new RensavelLocationManager.RensavelLocationRequest() {

						@Override
						public void locationRequestSuccess(Location location) {
						}

						@Override
						public void locationRequestFail(int errorCode) {
						}
					});
		} else {
			// refresh menu and close the right overlay after routing
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					invalidateOptionsMenu();
					if (getActivity().getSupportFragmentManager()
							.findFragmentById(R.id.overlay_content_right) != null) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			}, 300L);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void invalidateOptionsMenu() {
		// Activity.invalidateOptionsMenu exists only from API 11. The cast that follows is valid
		// only for TabletRensavelActivity, and this method is called only from the tablet branch of
		// routed().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActivity().invalidateOptionsMenu();
		}
		TabletRensavelActivity tabletActivity = (TabletRensavelActivity) getActivity();
		tabletActivity.refreshMenuButtons();
	}

	@Override
	public Position getPosition(int id) {
		TitleHolder titleHolder = findTitle(id);
		return titleHolder.getPosition();

	}

	/**
	 * static class containing items descriptions
	 */
	public static final class TitleHolder {
		/**
		 * last created holder
		 */
		public static TitleHolder sTmp;

		/**
		 * item on which we got the click on map
		 */
		private Item item = null;

		/**
		 * A null prefix means no number is shown, as for adverts and the banner.
		 */
		private String uiPrefix = "";
		private final Position position = null;

		/**
		 * Each construction replaces sTmp, so every findTitle call changes which holder
		 * directions(-1) will use.
		 */
		public TitleHolder(Item finded, String uiPrefix) {
			sTmp = this;
			item = finded;
			this.uiPrefix = uiPrefix;
		}

		/**
		 * Gives "" without an item, the plain title without a prefix, and otherwise "2. Title" for
		 * prefix "2".
		 */
		public String getHolderTitle() {

			String returnString = "";

			if (item == null) {
				returnString = "";
			} else {
				// show uiPrefix
				if (uiPrefix == null) {
					returnString = item.getTitle();
				} else {
					returnString = uiPrefix + ". " + item.getTitle();
				}
			}

			return returnString;
		}

		/**
		 * Builds "street, zip city", or only the PagesHelper zip-and-city text when the street is
		 * null or empty; "" when there is no contact.
		 */
		public String getPositionString() {
			String returnString = "";

			if (item == null || item.getItemDetails() == null
					|| item.getItemDetails().getContact() == null) {
				returnString = "";
			} else {
				Contact contact = item.getItemDetails().getContact();
				String street = contact.getStreet() == null ? "" : contact
						.getStreet();
				String mestoALebo = PagesHelper.getZipAndCity(
						contact.getPostalCode(), contact.getCity());
				if (street.isEmpty()) {
					returnString = mestoALebo;
				} else {
					returnString = street + ", " + mestoALebo;
				}
			}

			return returnString;
		}

		/**
		 * Needs a non-null item with details. A point within 0.01 of zero on both axes counts as
		 * no position: 0.005/0.003 returns null, while 0.02/0 returns the position.
		 */
		public Position getPosition() {

			Position toReturn = new Position(
					1, item
							.getItemDetails().getLongitude(), item
							.getItemDetails().getLatitude());

			if (toReturn.getWGS84Latitude() < 0.01
					&& toReturn.getWGS84Latitude() > -0.01
					&& toReturn.getWGS84Longitude() < 0.01
					&& toReturn.getWGS84Longitude() > -0.01) {
				return null;
			} else {
				return toReturn;
			}
		}

	}
}

/*
 * Exercises routing on MapActivity. A single search result is loaded into the application, the
 * device fix is set on the shadow LocationManager, and taps land on map overlays at fractions of
 * their drawn images. The flow runs from the result marker's dialog to the routing bar, then to
 * the drawn route with its panel, details list and vias, and on to navigation intents. Other tests
 * call RouteManager, RouteConverter, the location manager and RouteInstructionsAdapter directly.
 * Time moves only in settle(), which idles the main looper for 600 ms on each call.
 */
package com.rensavel.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.map.geokit.GeokitLocationManager;
import com.map.geokit.MapController;
import com.map.geokit.RouteConverter;
import com.map.geokit.RouteManager;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.holders.dialogs.MarkerDialogHolder;
import com.map.geokit.holders.dialogs.RouteCircleDialogHolder;
import com.map.geokit.holders.dialogs.UserMarkerDialogHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.map.geokit.holders.markers.RouteCircleHolder;
import com.map.geokit.holders.markers.RouteSideMarkerHolder;
import com.map.geokit.holders.markers.UserMarkerHolder;
import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.overlay.Polyline;
import com.rensavel.MapGestures;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.MapActivity;
import com.rensavel.communication.XMLDataParser;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.RouteDetailsFragment;
import com.rensavel.fragments.RoutePanelFragment;
import com.rensavel.fragments.RoutingBarFragment;
import com.rensavel.fragments.SearchBarFragment;
import com.rensavel.suggestion.UserSuggestionDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routing, vias and navigation from MapActivity, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	/**
	 * One result at 47.0713 / 15.429, whose street, postal code and city make up ADDRESS.
	 */
	private static final String RESULTS = "<r><channel><items><item><uid>annen</uid><title>Baeckerei Annen</title>"
			+ "<itemDetails><latitude>47.0713</latitude><longitude>15.429</longitude><contact><street>Annenstraße 10</street>"
			+ "<postalCode>8020</postalCode><city>Graz</city></contact></itemDetails></item></items><channelInfo/></channel></r>";
	private static final String ADDRESS = "Annenstraße 10, 8020 Graz";
	/**
	 * The text that stands for the device's position; it is also handed to RouteConverter.
	 */
	private static final String HERE = "Current location";

	private ActivityController<MapActivity> controller;
	private MapActivity activity;
	private MapFragment map;
	private LocationManager locationManager;

	/** The device stands at Herrengasse 16 in Graz when fix is true. */
	private void start(boolean withResults, boolean fix) throws Exception {
		// fix() and the later provider changes use this field, so start() must run before fix().
		locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (fix) {
			fix();
		}
		if (withResults) {
			((RensavelApplication) RuntimeEnvironment.getApplication()).setPagesResponse(PagesTypes.YELLOW_PAGES,
					new XMLDataParser().parse(RESULTS, PagesResponse.class));
		}
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
		settle();
		map = (MapFragment) fm().findFragmentByTag(MapFragment.TAG);
	}

	private void fix() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.0697);
		location.setLongitude(15.4400);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static void settle() {
		// Runs everything due on the main looper within the next 600 ms of paused time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private FragmentManager fm() {
		return activity.getSupportFragmentManager();
	}

	private View view(String tag) {
		return fm().findFragmentByTag(tag).getView();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private <T> List<T> holders(Class<T> type) {
		return MapGestures.holders(map, type);
	}

	private Overlay overlay(Class<? extends SimpleMarkerHolder> type) {
		List<? extends SimpleMarkerHolder> list = holders(type);
		// Fails with the type's name unless exactly one holder of that type is on the map.
		assertEquals(type.getSimpleName(), 1, list.size());
		return list.get(0).getOverlay();
	}

	private RouteManager route() {
		return (RouteManager) map.getMapBridge().getRouteBridge();
	}

	/** Taps, long presses when hold, the fractions fx, fy of the overlay's drawn image. */
	private void touch(Overlay overlay, double fx, double fy, boolean hold) {
		// A 1000 ms press is a long press, and a 10 ms press is a tap.
		MapGestures.press(activity.findViewById(R.id.view_map), MapGestures.pixelOn(map, overlay, fx, fy), hold ? 1000 : 10);
		settle();
	}

	/** The result marker's dialog -> directions band -> the routing bar, optionally on foot, -> route. */
	private void routeToResult(boolean pedestrian) {
		// Taps the middle of the result marker and then its dialog at (0.75, 0.6), which opens the
		// routing bar.
		touch(overlay(MarkerHolder.class), 0.5, 0.5, false);
		touch(overlay(MarkerDialogHolder.class), 0.75, 0.6, false);
		View bar = view(RoutingBarFragment.TAG);
		if (pedestrian) {
			bar.findViewById(R.id.pedestrian_mode_routing).performClick();
		}
		bar.findViewById(R.id.request_route_button).performClick();
		settle();
	}

	private static void assertAt(double lat, double lon, Overlay overlay) {
		assertEquals(lat, overlay.getPosition().getWGS84Latitude(), 1e-6);
		assertEquals(lon, overlay.getPosition().getWGS84Longitude(), 1e-6);
	}

	@Test
	public void routing_fromTheMarkerDialogToTheDrawnRouteItsPanelAndDetails() throws Exception {
		start(true, true);
		touch(overlay(MarkerHolder.class), 0.5, 0.5, false);
		touch(overlay(MarkerDialogHolder.class), 0.75, 0.6, false);
		View bar = view(RoutingBarFragment.TAG);
		// The bar starts with the current location as from and the result's address as to.
		assertEquals(HERE, text(bar, R.id.from_location_text));
		assertEquals(ADDRESS, text(bar, R.id.to_location_text));
		// The swap button exchanges from and to, so pressing it twice restores the first order.
		bar.findViewById(R.id.change_dest_button).performClick();
		assertEquals(ADDRESS, text(bar, R.id.from_location_text));
		assertEquals(HERE, text(bar, R.id.to_location_text));
		bar.findViewById(R.id.change_dest_button).performClick();
		bar.findViewById(R.id.request_route_button).performClick();
		settle();

		// Routing closes the bar and replaces the result marker with two end markers, one at the
		// device fix and one at the result.
		assertNull(fm().findFragmentByTag(RoutingBarFragment.TAG));
		assertTrue(holders(MarkerHolder.class).isEmpty());
		List<RouteSideMarkerHolder> ends = holders(RouteSideMarkerHolder.class);
		assertEquals(2, ends.size());
		assertAt(47.0697, 15.4400, ends.get(0).getOverlay());
		assertAt(47.0713, 15.429, ends.get(1).getOverlay());
		// Two route points give one circle each, joined by a single polyline.
		assertEquals(2, holders(RouteCircleHolder.class).size());
		int lines = 0;
		for (Overlay overlay : map.getMapBridge().getOverlays()) {
			lines += overlay instanceof Polyline ? 1 : 0;
		}
		assertEquals(1, lines);
		// The map zooms in past level 10 with both ends inside its width and height.
		GeoKit geoKit = map.getMapBridge().getGeoKit();
		assertTrue(geoKit.getZoomLevel() > 10);
		for (RouteSideMarkerHolder end : ends) {
			Point p = geoKit.toPixels(end.getOverlay().getPosition());
			assertTrue(p.getX() >= 0 && p.getX() <= geoKit.getGeoKitContext().width);
			assertTrue(p.getY() >= 0 && p.getY() <= geoKit.getGeoKitContext().height);
		}

		RoutePanelFragment panel = (RoutePanelFragment) fm().findFragmentByTag(RoutePanelFragment.TAG);
		// With two points, next moves to the last one, which disables next, enables previous and
		// moves the circle dialog to the end.
		panel.getNextPoint().performClick();
		assertFalse(panel.getNextPoint().isEnabled());
		assertTrue(panel.getPrevPoint().isEnabled());
		assertAt(47.0713, 15.429, overlay(RouteCircleDialogHolder.class));
		// Going back to the first point disables previous and returns the dialog to the start.
		panel.getPrevPoint().performClick();
		assertFalse(panel.getPrevPoint().isEnabled());
		assertAt(47.0697, 15.4400, overlay(RouteCircleDialogHolder.class));

		panel.getView().findViewById(R.id.show_route_details).performClick();
		settle();
		ListView list = (ListView) view(RouteDetailsFragment.TAG).findViewById(R.id.route_details_list);
		// Three rows: the start with its flag icon, one instruction, and the end showing the
		// address.
		assertEquals(3, list.getAdapter().getCount());
		View start = list.getAdapter().getView(0, null, list);
		View head = list.getAdapter().getView(1, null, list);
		View end = list.getAdapter().getView(2, null, list);
		assertEquals(HERE, text(start, R.id.route_details_instruction));
		assertEquals(R.drawable.start_flag_instruction_list,
				shadowOf(((ImageView) start.findViewById(R.id.route_details_instruction_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(text(head, R.id.route_details_instruction).startsWith("1. "));
		// The single leg is 852 m, and 0 m remain after it.
		assertEquals("Go 852 m", text(head, R.id.route_details_go));
		assertEquals("remaining 0 m", text(head, R.id.route_details_remaining));
		assertEquals(ADDRESS, text(end, R.id.route_details_instruction));
		// Clicking the end row closes the details, shows the panel again and moves the circle
		// dialog to the route end.
		list.performItemClick(end, 2, 2);
		settle();
		assertNull(fm().findFragmentByTag(RouteDetailsFragment.TAG));
		assertTrue(panel.isVisible());
		assertAt(47.0713, 15.429, overlay(RouteCircleDialogHolder.class));

		// Editing reopens the bar with the same endpoints, and popping the back stack returns to
		// the route.
		panel.getView().findViewById(R.id.edit_route).performClick();
		settle();
		assertEquals(HERE, text(view(RoutingBarFragment.TAG), R.id.from_location_text));
		assertEquals(ADDRESS, text(view(RoutingBarFragment.TAG), R.id.to_location_text));
		fm().popBackStackImmediate();

		// Tapping the upper part of the circle dialog opens the details list.
		touch(overlay(RouteCircleDialogHolder.class), 0.5, 0.2, false);
		assertNotNull(fm().findFragmentByTag(RouteDetailsFragment.TAG));
		fm().popBackStackImmediate();
		// Tapping the first circle and then the lower part of its dialog opens the search bar with
		// the start's street address as where_search.
		touch(holders(RouteCircleHolder.class).get(0).getOverlay(), 0.5, 0.5, false);
		touch(overlay(RouteCircleDialogHolder.class), 0.5, 0.6, false);
		assertEquals("Herrengasse 16, Graz", fm().findFragmentByTag(SearchBarFragment.TAG).getArguments().getString("where_search"));
		fm().popBackStackImmediate();

		// Closing the panel drops back to one map layer, brings back the result marker and removes
		// the circles.
		panel.getView().findViewById(R.id.close_route_panel).performClick();
		settle();
		assertNull(fm().findFragmentByTag(RoutePanelFragment.TAG));
		assertEquals(1, map.getMapBridge().stackSize());
		assertEquals(1, holders(MarkerHolder.class).size());
		assertTrue(holders(RouteCircleHolder.class).isEmpty());
	}

	@Test
	public void vias_aDroppedPinIsAddedToTheRouteAndRemovedAgain() throws Exception {
		start(true, true);
		routeToResult(true);

		// A long press three image heights above the first circle drops a user pin; its dialog
		// adds the pin as a via, which makes three circles.
		touch(holders(RouteCircleHolder.class).get(0).getOverlay(), 0.5, -3, true);
		touch(overlay(UserMarkerDialogHolder.class), 0.75, 0.6, false);
		assertEquals(1, route().getVias().length);
		assertEquals(3, holders(RouteCircleHolder.class).size());

		// Tapping near the pin's top reopens its dialog, and the same button now removes the via.
		touch(overlay(UserMarkerHolder.class), 0.5, 0.1, false);
		touch(overlay(UserMarkerDialogHolder.class), 0.75, 0.6, false);
		assertEquals(0, route().getVias().length);
		assertEquals(2, holders(RouteCircleHolder.class).size());
		// The route stays pedestrian after the via changes.
		assertFalse(route().isCar());
	}

	@Test
	public void navigation_startsGoogleNavigationToTheRouteEndOrTheGpsSettings() throws Exception {
		start(true, true);
		routeToResult(false);
		// The launch button shows once a route exists.
		View launch = map.getView().findViewById(R.id.launch_navigation);
		assertEquals(View.VISIBLE, launch.getVisibility());

		launch.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The navigation URI carries the route end as latitude,longitude.
		assertEquals("google.navigation:q=47.0713,15.429", intent.getDataString());

		// With GPS off, the same button opens the location source settings instead.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch.performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void routeManager_removesEveryViaWithinTheToleranceAndClampsThePoint() throws Exception {
		start(false, false);
		RouteManager manager = route();
		// Position takes longitude before latitude, as the check on the third via shows.
		manager.addVias(new Position(1, 15.440, 47.070), new Position(1, 15.470, 47.070), new Position(1, 15.440, 47.100));
		// The first two vias lie 0.015° of longitude and 0.001° of latitude from this point and
		// are removed; the third, 0.029° of latitude away, stays.
		manager.removeVias(new Position(1, 15.455, 47.071));
		assertEquals(1, manager.getVias().length);
		assertEquals(47.100, manager.getVias()[0].getWGS84Latitude(), 0);

		// With no route points, any index clamps to 0.
		manager.setCurrentPoint(3);
		assertEquals("no points", 0, manager.getCurrentPoint());
		manager.clearVias();
		map.getMapBridge().pushStack();
		route().route(true, new Position(1, 15.4400, 47.0697), new Position(1, 15.429, 47.0713), new NoCallback());
		settle();
		assertEquals(2, route().pointsCount());
		// With two points the index stays within 0..1: 7 gives 1, next stays at 1, -4 gives 0, and
		// previous stays at 0.
		route().setCurrentPoint(7);
		assertEquals(1, route().getCurrentPoint());
		route().nextPoint();
		assertEquals(1, route().getCurrentPoint());
		route().setCurrentPoint(-4);
		assertEquals(0, route().getCurrentPoint());
		route().prevPoint();
		assertEquals(0, route().getCurrentPoint());
	}

	@Test
	public void routeConverter_usesTheLastLocationForTheCurrentLocationTextAndTheFirstGeocodingHit() throws Exception {
		start(false, true);
		// This from text differs from HERE only in case and still resolves to the last fix, while
		// the to address resolves to its first geocoding hit.
		Position[] found = convert("current LOCATION", "Sporgasse 2, Graz");
		assertEquals(47.0697, found[0].getWGS84Latitude(), 1e-9);
		assertEquals(15.4400, found[0].getWGS84Longitude(), 1e-9);
		assertEquals(47.0718, found[1].getWGS84Latitude(), 1e-9);
		assertEquals(15.4390, found[1].getWGS84Longitude(), 1e-9);
	}

	@Test
	public void routeConverter_failsWithoutLocationOrGeocodingHit_andTheMapKeepsItsLayer() throws Exception {
		start(true, false);
		// Without a fix, the current-location text makes the conversion fail.
		assertNull(convert(HERE, "Sporgasse 2, Graz"));

		// An address with no geocoding hit also makes it fail.
		assertNull(convert("Sporgasse 2, Graz", "Atlantisweg 99, Atlantis"));

		fix();

		touch(overlay(MarkerHolder.class), 0.5, 0.5, false);
		touch(overlay(MarkerDialogHolder.class), 0.75, 0.6, false);
		View bar = view(RoutingBarFragment.TAG);
		((TextView) bar.findViewById(R.id.to_location_text)).setText("Atlantisweg 99, Atlantis");
		bar.findViewById(R.id.request_route_button).performClick();
		settle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.service_temporarily_unavailable), shadowOf(error).getTitle().toString());
		assertEquals(1, map.getMapBridge().stackSize());
		assertEquals(1, holders(MarkerHolder.class).size());
	}

	@Test
	public void routeConverter_keepsTheListenersFixWhenTheProviderHasNoLastKnownOne() throws Exception {
		start(false, false);
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(47.0718);
		moved.setLongitude(15.4390);
		moved.setTime(System.currentTimeMillis());
		// The fix reaches the app through its location listener.
		shadowOf(locationManager).simulateLocation(moved);
		settle();
		// With the provider's last known location cleared, the converter still uses the fix heard
		// above.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals(47.0718, convert(HERE, "Sporgasse 2, Graz")[0].getWGS84Latitude(), 1e-9);
	}

	@Test
	public void locationListenerMayRemoveItselfAndTheNextOneStillGetsTheFix() throws Exception {
		start(false, false);
		final GeokitLocationManager manager = ((MapController) map.getMapBridge()).getGeokitLocationManager();
		final List<Location> heard = new ArrayList<>();
		// This listener removes itself while fixes are being handed out.
		manager.addListener(new GeokitLocationManager.GeokitLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.removeListener(this, activity);
			}
		});
		manager.addListener(new GeokitLocationManager.GeokitLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				heard.add(location);
			}
		});
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setTime(System.currentTimeMillis());
		// Only the time is set, since the coordinates do not matter here.
		shadowOf(locationManager).simulateLocation(moved);
		settle();
		// The second listener still hears the fix, exactly once.
		assertEquals(1, heard.size());
	}

	/** From and to as found by a RouteConverter, or null on its error. */
	private Position[] convert(String from, String to) {
		// A one-element array lets the anonymous listener store the result; error() leaves it
		// null.
		Position[][] result = { null };
		new RouteConverter(activity, (MapController) map.getMapBridge(), HERE, from, to, new RouteConverter.RouteLocationListener() {
			@Override
			public void error() {
			}

			@Override
			public void success(Position start, Position end) {
				result[0] = new Position[] { start, end };
			}
		}).start();
		// start() only queues the work, and settle() lets it finish before the result is read.
		settle();
		return result[0];
	}

	@Test
	public void instructionsAdapter_goAndRemainingInMetresBelowOneKmAndKmWithDecimalComma() throws Exception {
		// The constructor is not public, so it is reached by reflection with a position, a length
		// in km and an attribute map.
		Constructor<RouteInstruction> make = RouteInstruction.class.getDeclaredConstructor(Position.class, float.class, Map.class);
		make.setAccessible(true);
		List<RouteInstruction> instructions = new ArrayList<>();
		for (float km : new float[] { 0.3f, 0.4567f, 2.36f }) {
			instructions.add(make.newInstance(new Position(1, 15, 47), km, Map.of("man-type", "TURN", "man-heading", "LEFT2")));
		}
		android.os.Bundle args = new android.os.Bundle();
		// The whole route is 3.5 km.
		args.putFloat(RouteInstructionsAdapter.LENGHT, 3.5f);
		Context context = RuntimeEnvironment.getApplication();
		RouteInstructionsAdapter adapter = new RouteInstructionsAdapter(instructions, args, context);
		ListView parent = new ListView(context);

		// Remaining is the route length minus every leg up to the row: 3.5 − 0.3 = 3.2 km, 3.5 −
		// 0.3 − 0.4567 ≈ 2.7 km, and 3.5 − 3.1167 ≈ 383 m; 0.3 km shows as 300 m, and 2.36 rounds
		// to 2,4 km.
		String[][] expected = { { "Go 300 m", "remaining 3,2 km" }, { "Go 757 m", "remaining 2,7 km" },
				{ "Go 2,4 km", "remaining 383 m" } };
		// Row 0 is the start, so instruction i sits at row i + 1.
		for (int row = 1; row <= 3; row++) {
			View view = adapter.getView(row, null, parent);
			assertEquals(expected[row - 1][0], text(view, R.id.route_details_go));
			assertEquals(expected[row - 1][1], text(view, R.id.route_details_remaining));
		}
		// Row 4, after the last instruction, has an empty go text.
		assertEquals("", text(adapter.getView(4, null, parent), R.id.route_details_go));
	}

	@Test
	public void routingBar_routesAfterTheScreenIsRecreated() throws Exception {
		start(true, true);
		touch(overlay(MarkerHolder.class), 0.5, 0.5, false);
		touch(overlay(MarkerDialogHolder.class), 0.75, 0.6, false);
		// Recreation replaces the activity and its fragments, so the map fragment is looked up
		// again.
		activity = controller.recreate().get();
		settle();
		map = (MapFragment) fm().findFragmentByTag(MapFragment.TAG);
		View bar = view(RoutingBarFragment.TAG);
		// The bar keeps its destination across recreation and still routes from there.
		assertEquals(ADDRESS, text(bar, R.id.to_location_text));
		bar.findViewById(R.id.request_route_button).performClick();
		settle();
		assertNull(fm().findFragmentByTag(RoutingBarFragment.TAG));
		assertEquals(2, holders(RouteSideMarkerHolder.class).size());
		assertNotNull(fm().findFragmentByTag(RoutePanelFragment.TAG));
	}

	@Test
	public void routingBar_suggestsEarlierPlacesInBothFields() throws Exception {
		// Seeds the where history before the activity starts.
		new UserSuggestionDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("INSERT INTO where_history (text) VALUES ('Herrengasse 16, Graz')");
		start(true, true);
		touch(overlay(MarkerHolder.class), 0.5, 0.5, false);
		touch(overlay(MarkerDialogHolder.class), 0.75, 0.6, false);
		for (int id : new int[] { R.id.from_location_text, R.id.to_location_text }) {
			// Both fields suggest entries from the same history.
			assertEquals("Herrengasse 16, Graz", suggestion((AutoCompleteTextView) view(RoutingBarFragment.TAG).findViewById(id), "Herr"));
		}
	}

	/** The first drop-down entry for typed, once the adapter's filter has answered. */
	public static Object suggestion(AutoCompleteTextView field, String typed) throws InterruptedException {
		((Filterable) field.getAdapter()).getFilter().filter(typed);
		// The filter answers off the main thread, so this polls up to 200 times, 10 ms apart,
		// idling the main looper so the results get delivered.
		for (int i = 0; i < 200 && field.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If nothing arrived in time, entry 0 is read from an empty adapter.
		return field.getAdapter().getItem(0);
	}

	/**
	 * Ignores both outcomes; the test reads the route from RouteManager after settle().
	 */
	private static class NoCallback implements com.map.geokit.interfaces.RouteSearchCallback {
		@Override
		public void onSuccess(com.mirivex.android.api.RouteResponse routeResponse) {
		}

		@Override
		public void onError() {
		}
	}
}

/*
 * Drives MapActivity's map through Robolectric. Parsed result sets are put into the application
 * before start. Taps, long presses and double taps from MapGestures then go to the map view, and
 * the resulting overlays, fragments, intents and camera are checked. Overlays are found through
 * the holders in their tags. Marker numbers follow the order in which getTitle counts items:
 * adverts, then the banner, then list items. Gestures end by idling the main looper, so posted
 * work runs before the assertions.
 */
package com.rensavel.activities;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.dialogs.DialogInterface;
import com.map.geokit.holders.dialogs.MarkerDialogHolder;
import com.map.geokit.holders.dialogs.UserMarkerDialogHolder;
import com.map.geokit.holders.markers.BlueDotHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.map.geokit.holders.markers.UserMarkerHolder;
import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.rensavel.MapGestures;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.RensavelLocationManager;
import com.rensavel.communication.XMLDataParser;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.MapSwitcherDialogFragment;
import com.rensavel.fragments.RoutingBarFragment;
import com.rensavel.fragments.SearchBarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/**
	 * Builds one item element whose uid and title are both the title. zipCity must hold a postal
	 * code and a city split by a single space, because split(" ")[0] and [1] fill the two fields.
	 * The displayed number replaces +43 with 0, so +4315337636 shows as 015337636.
	 */
	private static String item(String title, double lat, double lon, String street, String zipCity, String tel) {
		return "<item><uid>" + title + "</uid><title>" + title + "</title><itemDetails><latitude>" + lat
				+ "</latitude><longitude>" + lon + "</longitude><contact><street>" + street + "</street><postalCode>"
				+ zipCity.split(" ")[0] + "</postalCode><city>" + zipCity.split(" ")[1]
				+ "</city><contactInfo><telephone><telephoneValue>" + tel + "</telephoneValue><telephoneToDisplay>"
				+ tel.replace("+43", "0") + "</telephoneToDisplay></telephone></contactInfo></contact></itemDetails></item>";
	}

	/** Adverts in Graz and at (0.5, 0.3) (no marker), a banner without details, list items in Wien and Linz. */
	private static final String YELLOW = "<r><channel><items>"
			+ item("Cafe Central", 48.2085, 16.3731, "Stephansplatz 3", "1010 Wien", "+4315337636")
			+ item("Linzer Torten", 48.3040, 14.2870, "Herrenstraße 5", "4020 Linz", "+43732111")
			+ "</items><channelInfo><mobsponAdvertisements>"
			+ item("Tischlerei Holzer", 47.0707, 15.4382, "Hauptplatz 1", "8010 Graz", "+43316555")
			+ item("Nowhere Advert", 0.5, 0.3, "", "0000 Null", "+430")
			+ "</mobsponAdvertisements><categotyBanner><uid>banner</uid><title>Banner</title></categotyBanner>"
			+ "</channelInfo></channel></r>";
	/**
	 * A single white pages item in Salzburg with an empty channelInfo, so switching to white pages
	 * leaves exactly one marker.
	 */
	private static final String WHITE = "<r><channel><items>"
			+ item("Maria Muster", 47.8000, 13.0430, "Getreidegasse 9", "5020 Salzburg", "+43662123")
			+ "</items><channelInfo/></channel></r>";

	/**
	 * Set by start() and used by the helpers below; a test that never calls start() leaves them
	 * null.
	 */
	private MapActivity activity;
	private MapFragment mapFragment;
	private GeoKit geoKit;

	/**
	 * With results, both page types are parsed from the XML above and stored in the application
	 * before the activity is built.
	 */
	private void start(boolean withResults) throws Exception {
		RensavelApplication app = (RensavelApplication) RuntimeEnvironment.getApplication();
		if (withResults) {
			app.setPagesResponse(PagesTypes.YELLOW_PAGES, new XMLDataParser().parse(YELLOW, PagesResponse.class));
			app.setPagesResponse(PagesTypes.WHITE_PAGES, new XMLDataParser().parse(WHITE, PagesResponse.class));
		}
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		activity = controller.get();
		// Runs work posted during setup before the map fragment and its GeoKit are looked up.
		idle();
		mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
		geoKit = mapFragment.getMapBridge().getGeoKit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T> List<T> holders(Class<T> type) {
		return MapGestures.holders(mapFragment, type);
	}

	/**
	 * Linear search by marker number. It returns null when no marker carries the number, as for
	 * the advert at (0.5, 0.3), which has no marker.
	 */
	private MarkerHolder marker(int number) {
		for (MarkerHolder holder : holders(MarkerHolder.class)) {
			if (holder.getNumber() == number) {
				return holder;
			}
		}
		return null;
	}

	private float[] pixelOn(Overlay overlay, double fx, double fy) {
		return MapGestures.pixelOn(mapFragment, overlay, fx, fy);
	}

	private void tap(float[] at) {
		MapGestures.tap(activity.findViewById(R.id.view_map), at);
	}

	/**
	 * Two 20 ms presses 100 ms apart at one point. Unlike tap(), there is no 400 ms wait after the
	 * first press, so the two count as a double tap rather than as two single taps.
	 */
	private void doubleTap(float[] at) {
		tapHalf(at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tapHalf(at);
		idle();
	}

	private void tapHalf(float[] at) {
		MapGestures.press(activity.findViewById(R.id.view_map), at, 20);
	}

	/**
	 * A 1000 ms hold, long enough for a long press. The idle afterwards lets the pin and its
	 * dialog be added.
	 */
	private void longPress(float[] at) {
		MapGestures.press(activity.findViewById(R.id.view_map), at, 1000);
		idle();
	}

	private float[] pixelOf(Position position) {
		return MapGestures.pixelOf(mapFragment, position);
	}

	/**
	 * Holders come back from holders() with the requested type, so they are cast to
	 * SimpleMarkerHolder to reach the overlay to tap.
	 */
	private Overlay overlayOf(Object holder) {
		return ((com.map.geokit.holders.SimpleMarkerHolder) holder).getOverlay();
	}

	private View mapView(int id) {
		return mapFragment.getView().findViewById(id);
	}

	@Test
	public void resultsOnTheMap_tapMarkerShowsDialogAndPanelThatDials() throws Exception {
		start(true);
		assertEquals(3, holders(MarkerHolder.class).size());

		// Marker 3 is Cafe Central, the first list item. Tapping the centre of its image opens the
		// dialog and the info panel.
		tap(pixelOn(marker(3).getOverlay(), 0.5, 0.5));

		assertEquals(1, holders(MarkerDialogHolder.class).size());
		assertEquals("1. Cafe Central", mapFragment.getTitle(3));
		assertEquals("Stephansplatz 3, 1010 Wien", mapFragment.getPositionString(3));
		assertEquals(View.VISIBLE, mapView(R.id.poi_info_container).getVisibility());
		assertEquals("Cafe Central", ((TextView) mapView(R.id.poi_title)).getText().toString());
		Button call = (Button) mapView(R.id.poi_call_button);
		// The button shows the display number, while the dial intent carries the raw value,
		// tel:+4315337636.
		assertEquals("015337636", call.getText().toString());
		call.performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+4315337636", dial.getDataString());
	}

	@Test
	public void droppedPin_showsReverseGeocodedAddressAndFindsNearby() throws Exception {
		start(false);
		// Position takes longitude before latitude, here 16.3731 east and 48.2085 north. Zoom 16
		// makes the pressed pixel a precise spot.
		Position stephansplatz = new Position(1, 16.3731, 48.2085);
		geoKit.setCenterAndZoomLevel(stephansplatz, 16, false);

		longPress(pixelOf(stephansplatz));

		assertEquals(1, holders(UserMarkerHolder.class).size());
		List<UserMarkerDialogHolder> dialogs = holders(UserMarkerDialogHolder.class);
		assertEquals(1, dialogs.size());
		// A quarter of the way across and 60% down the dialog is the part that searches nearby.
		// The reverse-geocoded address becomes the search bar's where_search argument.
		tap(pixelOn(overlayOf(dialogs.get(0)), 0.25, 0.6));
		Fragment searchBar = activity.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG);
		assertNotNull(searchBar);
		assertEquals("Stephansplatz 3, Wien", searchBar.getArguments().getString("where_search"));
	}

	@Test
	public void myLocation_centresOnTheFixWithOneBlueDot() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.0707);
		fix.setLongitude(15.4382);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		start(false);

		// Clicked twice; with one fix this must still leave exactly one blue dot, placed at the
		// fix and centred on the map.
		mapView(R.id.move_to_user_location).performClick();
		mapView(R.id.move_to_user_location).performClick();

		List<BlueDotHolder> dots = holders(BlueDotHolder.class);
		assertEquals(1, dots.size());
		assertEquals(47.0707, dots.get(0).getOverlay().getPosition().getWGS84Latitude(), 1e-9);
		Point centre = geoKit.toPixels(new Position(1, 15.4382, 47.0707));
		// The one-pixel tolerance covers the integer halving of width and height.
		assertEquals(geoKit.getGeoKitContext().width / 2, centre.getX(), 1);
		assertEquals(geoKit.getGeoKitContext().height / 2, centre.getY(), 1);
	}

	@Test
	public void myLocation_withoutProvidersAndFixShowsNoLocationDialog() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off and no known fix, the button opens the no-location dialog and
		// places no dot.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start(false);

		mapView(R.id.move_to_user_location).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_location_title), shadowOf(dialog).getTitle().toString());
		assertTrue(holders(BlueDotHolder.class).isEmpty());
	}

	@Test
	public void markersAreNumberedAsFindTitleNumbersThem() throws Exception {
		start(true);

		// adverts take 0 and 1 (the second has no position), the banner 2 (no details), list items 3 and 4
		assertEquals(3, holders(MarkerHolder.class).size());
		// Marker 0, an advert, sits at z level 18, and marker 3, a list item, at 20.
		assertEquals(18, ((SimpleOverlay) marker(0).getOverlay()).getZLevel());
		assertEquals(20, ((SimpleOverlay) marker(3).getOverlay()).getZLevel());
		assertNotNull(marker(4));
		assertEquals("Tischlerei Holzer", mapFragment.getTitle(0));
		assertEquals("Nowhere Advert", mapFragment.getTitle(1));
		assertEquals("Banner", mapFragment.getTitle(2));
		assertEquals("1. Cafe Central", mapFragment.getTitle(3));
		assertEquals("2. Linzer Torten", mapFragment.getTitle(4));
		// The banner has no contact, so its position text is empty rather than null.
		assertEquals("", mapFragment.getPositionString(2));
	}

	@Test
	public void mapIsBoundedToManyMarkersThenCentredOnASingleOne() throws Exception {
		start(true);
		int width = geoKit.getGeoKitContext().width;
		int height = geoKit.getGeoKitContext().height;
		Point graz = geoKit.toPixels(marker(0).getOverlay().getPosition());
		Point wien = geoKit.toPixels(marker(3).getOverlay().getPosition());
		Point linz = geoKit.toPixels(marker(4).getOverlay().getPosition());
		// Wien is the eastmost marker and Linz the westmost. Graz is the southmost and Linz the
		// northmost. So dx and dy are the pixel span of all three markers.
		int dx = wien.getX() - linz.getX();
		int dy = graz.getY() - linz.getY();
		assertTrue(dx <= width && dy <= height);
		// Each zoom step doubles pixel distances. If the span would still fit at twice the scale,
		// the map was not zoomed in as far as it could be.
		assertTrue("largest zoom that fits", 2 * dx > width || 2 * dy > height);
		// The expected centre is the middle of the bounding box. Longitude is (14.2870 + 16.3731)
		// / 2 = 15.33005, and latitude is (47.0707 + 48.3040) / 2 = 47.68735.
		Point centre = geoKit.toPixels(new Position(1, (14.2870 + 16.3731) / 2, (47.0707 + 48.3040) / 2));
		assertEquals(width / 2, centre.getX(), 1);
		assertEquals(height / 2, centre.getY(), 1);
		int zoom = geoKit.getZoomLevel();

		activity.findViewById(R.id.header_settings).performClick();
		idle();
		MapSwitcherDialogFragment switcher = (MapSwitcherDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MapSwitcherDialogFragment.TAG);
		// Item 1 in the map switcher dialog picks white pages.
		shadowOf((AlertDialog) switcher.getDialog()).clickOnItem(1);
		idle();

		assertEquals(PagesTypes.WHITE_PAGES, ((RensavelApplication) activity.getApplication()).getCurrentPageType());
		assertEquals(1, holders(MarkerHolder.class).size());
		assertEquals("1. Maria Muster", mapFragment.getTitle(0));
		// The single Salzburg marker is shown one zoom step closer than the three-marker bound and
		// sits in the centre.
		assertEquals(zoom + 1, geoKit.getZoomLevel());
		Point salzburg = geoKit.toPixels(marker(0).getOverlay().getPosition());
		assertEquals(width / 2, salzburg.getX(), 1);
		assertEquals(height / 2, salzburg.getY(), 1);
	}

	@Test
	public void mapIsCentredOnMarkersWestOfGreenwichAndOnBothSidesOfTheEquator() throws Exception {
		start(false);
		// The markers span longitudes -60 to -70 and latitudes 20 to -10, a box centred on (-65,
		// 5). This checks the bounding with negative longitudes and latitudes on both sides of
		// zero.
		mapFragment.getMapBridge().addMarker(1, new Position(1, -60, 20), "1", false, false);
		mapFragment.getMapBridge().addMarker(2, new Position(1, -70, 10), "2", false, false);
		mapFragment.getMapBridge().addMarker(3, new Position(1, -65, -10), "3", false, false);
		mapFragment.getMapBridge().boundMap();
		Point centre = geoKit.toPixels(new Position(1, -65, 5));
		assertEquals(geoKit.getGeoKitContext().width / 2, centre.getX(), 1);
		assertEquals(geoKit.getGeoKitContext().height / 2, centre.getY(), 1);
	}

	@Test
	public void tapsHitOnlyTheImageAndTheDialogBands() throws Exception {
		start(true);
		Overlay cafe = marker(3).getOverlay();

		// At 1.3 of the image height the tap is below the pin, outside the drawn image.
		tap(pixelOn(cafe, 0.5, 1.3));
		assertTrue("below the pin is a miss", holders(DialogInterface.class).isEmpty());
		// Near the top-right corner is still on the image, so this tap opens the dialog.
		tap(pixelOn(cafe, 0.9, 0.1));
		Overlay dialog = overlayOf(holders(MarkerDialogHolder.class).get(0));
		// Dialog bands by height fraction: at 0.95 nothing happens, at 0.2 details open, and at
		// 0.6 with 0.75 width the routing bar opens.
		tap(pixelOn(dialog, 0.5, 0.95));
		assertNull("bottom band does nothing", shadowOf(activity).getNextStartedActivity());
		tap(pixelOn(dialog, 0.5, 0.2));
		assertEquals(DetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(pixelOn(dialog, 0.75, 0.6));
		assertNotNull("right half asks for directions",
				activity.getSupportFragmentManager().findFragmentByTag(RoutingBarFragment.TAG));

		// Two image heights above marker 0's image is open map, so the tap hits no overlay.
		tap(pixelOn(marker(0).getOverlay(), 0.5, -2));
		assertTrue("a tap elsewhere closes the dialog", holders(DialogInterface.class).isEmpty());

		Position linz = marker(4).getOverlay().getPosition();
		int zoom = geoKit.getZoomLevel();
		// The double tap on Linz zooms in one step and leaves Linz at the horizontal centre.
		doubleTap(pixelOf(linz));
		assertEquals(zoom + 1, geoKit.getZoomLevel());
		Point centre = geoKit.toPixels(linz);
		assertEquals(geoKit.getGeoKitContext().width / 2, centre.getX(), 1);
	}

	@Test
	public void droppedPinDirectionsOpenTheRoutingBarOnlyWithResults() throws Exception {
		// Results are loaded here because the dropped pin's directions open the routing bar only
		// when there are results.
		start(true);
		Position herrengasse = new Position(1, 15.4400, 47.0697);
		geoKit.setCenterAndZoomLevel(herrengasse, 16, false);
		longPress(pixelOf(herrengasse));

		tap(pixelOn(overlayOf(holders(UserMarkerDialogHolder.class).get(0)), 0.75, 0.6));

		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RoutingBarFragment.TAG));
	}

	@Test
	public void recreatedMapKeepsOneHeader() throws Exception {
		// recreate() straight after setup must not add a second header to the bar.
		MapActivity recreated = Robolectric.buildActivity(MapActivity.class).setup().recreate().get();
		idle();
		assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.header_bar)).getChildCount());
	}

	/**
	 * Two listeners are registered. The first unregisters itself inside its own callback, and the
	 * second records fixes. The single simulated fix must reach the second exactly once, so
	 * removing a listener during dispatch must neither skip nor repeat the others.
	 */
	@Test
	public void locationListenerMayUnregisterItselfOnItsFix() {
		final Context context = RuntimeEnvironment.getApplication();
		final RensavelLocationManager manager = ((RensavelApplication) context).getRensavelLocationManager();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final List<Location> fixes = new ArrayList<Location>();
		manager.registerLocationListener(new RensavelLocationManager.RensavelLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.unregisterLocationListener(this, context);
			}
		}, context);
		manager.registerLocationListener(location -> fixes.add(location), context);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(47.0707);
		fix.setLongitude(15.4382);
		shadowOf(lm).simulateLocation(fix);
		idle();

		assertEquals(1, fixes.size());
	}

	@Test
	public void markerPositionsAreTheirItemsPositions() throws Exception {
		start(true);
		// Marker 0 is the Graz advert and marker 3 the Wien list item.
		assertEquals(47.0707, mapFragment.getPosition(0).getWGS84Latitude(), 1e-6);
		assertEquals(16.3731, mapFragment.getPosition(3).getWGS84Longitude(), 1e-6);
	}

	@Test
	public void aListItemShownOnTheMapNeedsNoChannelInfo() throws Exception {
		((RensavelApplication) RuntimeEnvironment.getApplication()).setPagesResponse(PagesTypes.YELLOW_PAGES, new XMLDataParser()
				.parse("<r><channel><items>" + item("Cafe Central", 48.2085, 16.3731, "Stephansplatz 3", "1010 Wien", "+4315337636")
						+ "</items></channel></r>", PagesResponse.class));
		// The response has no channelInfo element at all. The extras ask for item 0 as if opened
		// from the list, and the map fragment must still reach the resumed state.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("came_from", "list")
				.putExtra("position", 0);
		activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG).isResumed());
	}
}

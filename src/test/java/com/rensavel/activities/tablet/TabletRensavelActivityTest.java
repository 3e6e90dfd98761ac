/*
 * Drives the tablet screen end to end under Robolectric. Each test starts the local search
 * service, points the host preference at it, lets MapActivity hand over to TabletRensavelActivity,
 * and builds that activity from the intent MapActivity started. Searches go through `search`,
 * which fills the search bar dialog, keeps the progress dialog and then runs the queued service
 * requests synchronously with `runRequests`. Results are read from panes looked up by container
 * id, the result list, the radio buttons and the map's marker holders found via MapGestures. The
 * main looper is advanced by fixed amounts (`idle`, `routed`) because the activity posts much of
 * its work with delays.
 */
package com.rensavel.activities.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.map.geokit.holders.dialogs.UserMarkerDialogHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.map.geokit.holders.markers.RouteCircleHolder;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.rensavel.MapGestures;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.MapActivity;
import com.rensavel.activities.NoDataFoundActivity;
import com.rensavel.entity.Item;
import com.rensavel.fragments.InfoFragment;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.fragments.tablet.TabletRouteDetailsFragment;
import com.rensavel.fragments.tablet.TabletSearchBarDialogFragment;
import com.rensavel.mymarket.MyMarketActivity;
import com.rensavel.routing.RoutingTest;
import com.rensavel.suggestion.UserSuggestionDBHelper;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import searchservice.SearchService;

/**
 * The tablet screens, from MapActivity's hand-over to TabletRensavelActivity, against the search
 * service stand-in ("Tischler" in Graz: 1 advert, a banner, 12 companies, 17 people).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletRensavelActivityTest {

    private RensavelApplication app;
    private String host;
    private ActivityController<TabletRensavelActivity> controller;
    private TabletRensavelActivity tablet;
    /**
     * The dialog on top right after the search button is pressed in `search`, kept so a test can
     * check it was closed after a failed request.
     */
    private Dialog progress;

    @Before
    public void setUp() throws Exception {
        app = (RensavelApplication) RuntimeEnvironment.getApplication();
        // `SearchService.start()` returns the port, so the host becomes loopback plus that port.
        host = "127.0.0.1:" + SearchService.start();
        // Besides the preference, this clears the REST service cached by ThreadPoolService;
        // without it a service built for an earlier test's port would be reused.
        setHost(host);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // On this wide landscape configuration MapActivity does not stay; it starts the tablet
        // activity, and that intent is used below so the tablet gets exactly what MapActivity
        // passes on.
        Intent start = shadowOf(map).getNextStartedActivity();
        assertEquals(TabletRensavelActivity.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildActivity(TabletRensavelActivity.class, start).setup();
        tablet = controller.get();
        // Lets work posted during setup run before any test touches the views.
        idle();
    }

    @Test
    public void searchShowsMarkersAndListSideBySide() {
        search("Tischler", "Graz");

        // the advert, the banner and the first 10 hits, in the list and on the map
        assertEquals(12, list().getAdapter().getCount() - 1);
        // Twelve markers match the twelve list entries, with one extra adapter row left out by the
        // subtraction above.
        assertEquals(12, markers().size());
        // The radio labels carry the totals of each response: 12 companies, 17 people.
        assertEquals("Companies (12)", radio(R.id.tablet_yellow_pages).getText().toString());
        assertEquals("People (17)", radio(R.id.tablet_white_pages).getText().toString());
    }

    @Test
    public void radioGroupSwitchesToWhitePages() {
        search("Tischler", "Graz");
        radio(R.id.tablet_white_pages).performClick();
        idle();

        // Checking the people radio makes the white pages response the current one, and its first
        // item heads the list.
        assertEquals(app.getWhitePagesResponseData(), app.getPagesResponseForCurrentTab());
        assertEquals(app.getWhitePagesResponseData().getChannel().getItems().get(0), list().getAdapter().getItem(0));
        // Ten markers here, against twelve on the companies tab.
        assertEquals(10, markers().size());
    }

    @Test
    public void markerClickSelectsItsRowAndRowOpensDetailsAndHighlightsItsMarker() {
        search("Tischler", "Graz");
        // Marker holders are found by their number, not by list index; `highlighted()` returning
        // exactly [5] means no other marker is lit.
        marker(5).onClick(0, 0);
        idle();
        assertEquals(List.of(5), highlighted());
        assertTrue(rowSelected(5));

        // A click at position 7 opens its details in the right pane and moves both the marker
        // highlight and the row selection from 5 to 7.
        list().performItemClick(null, 7, 7);
        idle();
        assertTrue(pane(R.id.overlay_content_right) instanceof DetailsFragmentViewPager);
        assertEquals(List.of(7), highlighted());
        assertTrue(rowSelected(7));
        assertFalse(rowSelected(5));
    }

    @Test
    public void directionsFromDetailsShowRouteDetailsInTheLeftPaneWhichCollapsesAndExpands() {
        search("Tischler", "Graz");
        list().performItemClick(null, 2, 2);
        idle();
        // `clickRow` walks the details view tree and clicks the parent of the TextView showing
        // this label.
        clickRow(pane(R.id.overlay_content_right).getView(), tablet.getString(R.string.get_directions));
        idle();
        // The newest dialog is the route dialog opened by that row.
        AlertDialog routeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) routeDialog.findViewById(R.id.from_location_text)).setText("Herrengasse 16, 8010 Graz");
        // The positive button starts routing; `routed()` then waits past both delayed steps that
        // follow the answer.
        routeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        routed();

        assertEquals("Herrengasse 16, 8010 Graz", ((TextView) pane(R.id.overlay_content_left).getView()
                .findViewById(R.id.route_details_from)).getText().toString());
        // a via from a dropped pin: the route is computed again and its details replace the pane
        longPress(pixelOf(new Position(1, 15.4520, 47.0715)));
        Overlay pin = holders(UserMarkerDialogHolder.class).get(0).getOverlay();
        // its "add to route" half (a tap there may hit the route's end flag first)
        holders(UserMarkerDialogHolder.class).get(0).onClick(pin.getView().getWidth() * 3 / 4, pin.getView().getHeight() * 3 / 5);
        routed();
        TabletRouteDetailsFragment route = (TabletRouteDetailsFragment) pane(R.id.overlay_content_left);
        // With the via added the route shows three circles; clicking the middle one selects
        // instruction 1 in the route details list.
        List<RouteCircleHolder> circles = holders(RouteCircleHolder.class);
        assertEquals(3, circles.size());
        circles.get(1).onClick(0, 0);
        idle();
        assertEquals(1, route.getInstructionsList().getSelectedItemPosition());

        // The expand button lives on the activity: collapsing hides the route fragment and shows
        // it, expanding reverses both.
        View expand = tablet.findViewById(R.id.tablet_expand);
        route.getView().findViewById(R.id.expandButton).performClick();
        idle();
        assertTrue(route.isHidden());
        assertEquals(View.VISIBLE, expand.getVisibility());
        expand.performClick();
        idle();
        assertFalse(route.isHidden());
        assertEquals(View.GONE, expand.getVisibility());
    }

    @Test
    public void findNearbyOpensTheTabletSearchBarWithThePinsAddress() {
        // Searching in another city first makes it visible below that the pin search moved the
        // results.
        search("Tischler", "Wien");
        Position hauptplatz = new Position(1, 15.4382, 47.0707);
        // Centring on the position at zoom 16 without animation keeps its pixel inside the map
        // view for the long press.
        mapFragment().getMapBridge().getGeoKit().setCenterAndZoomLevel(hauptplatz, 16, false);
        longPress(pixelOf(hauptplatz));
        Overlay dialog = holders(UserMarkerDialogHolder.class).get(0).getOverlay();
        // A tap in the left half of the pin's dialog (25% across, 60% down), away from the "add to
        // route" half used in the directions test.
        tap(pixelOn(dialog, 0.25, 0.6));

        // The tablet search bar is looked up by its tag; its what field keeps the last query and
        // its where field holds the pin's address.
        Dialog searchBar = ((TabletSearchBarDialogFragment) tablet.getSupportFragmentManager()
                .findFragmentByTag(TabletSearchBarDialogFragment.TAG)).getDialog();
        assertEquals("Tischler", ((EditText) searchBar.findViewById(R.id.search_what)).getText().toString());
        assertTrue(((EditText) searchBar.findViewById(R.id.search_where)).getText().toString().startsWith("Hauptplatz"));
        searchBar.findViewById(R.id.search_button).performClick();
        runRequests();

        // The first hit's city shows the new search used the pin's place instead of the earlier
        // city.
        assertEquals("Graz", app.getYellowPagesResponseData().getChannel().getItems().get(0).getItemDetails().getContact().getCity());
        assertEquals(12, markers().size());
    }

    @Test
    public void settingsHelpOpensInTheLeftPaneAndTheCartButtonTheCart() {
        // Settings opens a dialog menu whose help entry fills the left pane.
        tablet.findViewById(R.id.tablet_settings).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuhelp).performClick();
        idle();

        InfoFragment help = (InfoFragment) pane(R.id.overlay_content_left);
        assertEquals(tablet.getString(R.string.help), ((TextView) help.getView().findViewById(R.id.headerText)).getText().toString());
        // The show/hide control of the help pane closes it, leaving the left container empty.
        help.getView().findViewById(R.id.showHideSubview).performClick();
        idle();
        assertNull(pane(R.id.overlay_content_left));

        tablet.findViewById(R.id.tablet_cart).performClick();
        // The cart button starts MyMarketActivity instead of opening a pane.
        assertEquals(MyMarketActivity.class.getName(), shadowOf(tablet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void branchesFromTheDetailsPaneClearTheRadioStateUntilANewSearch() {
        search("Tischler", "Graz");
        list().performItemClick(null, 0, 0);
        idle();
        // The branches row sends a request, so `runRequests` must run it before the pane appears.
        clickRow(pane(R.id.overlay_content_right).getView(), "Filialen (2)");
        runRequests();
        Fragment branches = pane(R.id.overlay_content_left);
        RadioGroup radioGroup = tablet.getActionBarViewHolder().getRadioGroup();
        // -1 is RadioGroup's value when no button is checked: a branch list belongs to neither
        // page type.
        assertEquals(-1, radioGroup.getCheckedRadioButtonId());
        // Only the two branches are on the map, and the details pane has closed.
        assertEquals(2, markers().size());
        assertNull(pane(R.id.overlay_content_right));

        ((ListView) branches.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle();
        assertEquals("Tischlerei Holzer Filiale Leoben",
                ((TextView) pane(R.id.overlay_content_right).getView().findViewById(R.id.title)).getText().toString());
        assertEquals(branches, pane(R.id.overlay_content_left));

        // A new search closes the branch list, checks the companies radio again and restores the
        // twelve markers.
        search("Tischler", "Graz");
        assertNull(pane(R.id.overlay_content_left));
        assertEquals(R.id.tablet_yellow_pages, radioGroup.getCheckedRadioButtonId());
        assertEquals(12, markers().size());
    }

    // --- rules only the tablet takes

    @Test
    public void highlightIsKeptWhenTheMapIsRebuiltWithAdverts() throws Exception {
        search("Tischler", "Graz");
        marker(5).onClick(0, 0);
        idle();

        // scrolling to the end loads the next page and the map is rebuilt with its markers
        ListView list = list();
        // Selecting the last row and laying the list out at a fixed size makes the selection take
        // effect, which is what sends the next page request run below.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(640, 800);
        list.layout(0, 0, 640, 800);
        idle();
        runRequests();

        // The next page adds two markers (12 to 14) and marker 5 stays the only highlighted one.
        assertEquals(14, markers().size());
        assertEquals(List.of(5), highlighted());
    }

    @Test
    public void aSearchKeepsThePageTypeShownUnlessOnlyTheOtherHasHits() {
        search("Tischler", "Graz");
        radio(R.id.tablet_white_pages).performClick();
        idle();
        // While both types have hits, a new search stays on the people tab that was shown.
        search("Tischlerei", "Graz");
        assertEquals(app.getWhitePagesResponseData(), app.getPagesResponseForCurrentTab());

        // in Wien "Restaurant" is only a trade (Gasthaus Zur Linde), no name
        search("Restaurant", "Wien");
        RadioGroup radioGroup = tablet.getActionBarViewHolder().getRadioGroup();
        // With hits only among companies, that radio is checked, the people radio disabled and the
        // companies response made current.
        assertEquals(R.id.tablet_yellow_pages, radioGroup.getCheckedRadioButtonId());
        assertFalse(radio(R.id.tablet_white_pages).isEnabled());
        assertEquals(app.getYellowPagesResponseData(), app.getPagesResponseForCurrentTab());
        assertEquals("Gasthaus Zur Linde", ((Item) list().getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void noHitOpensNoDataFoundAndServiceDownShowsTheErrorWithProgressClosed() throws Exception {
        search("Zahnarzt", "Graz");
        // No hit opens NoDataFoundActivity, told through the "came_from" extra that the map sent
        // it.
        Intent next = shadowOf(tablet).getNextStartedActivity();
        assertEquals(NoDataFoundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NoDataFoundActivity.CameFrom.MAP, next.getSerializableExtra("came_from"));

        // This host gives a failing request, as the alert asserted below shows.
        setHost("127.0.0.1:1");
        search("Tischler", "Graz");
        // The progress dialog kept by `search` is closed, an error alert shows and no activity is
        // started.
        assertFalse(progress.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(tablet).getNextStartedActivity());
    }

    @Test
    public void theRouteDialogRoutesAndTheRouteDetailsCloseAfterTheScreenIsRecreated() {
        search("Tischler", "Graz");
        list().performItemClick(null, 2, 2);
        idle();
        clickRow(pane(R.id.overlay_content_right).getView(), tablet.getString(R.string.get_directions));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.from_location_text)).setText("Herrengasse 16, 8010 Graz");
        // Recreating the activity while the route dialog is open brings it back with the typed
        // from text kept.
        tablet = controller.recreate().get();
        idle();
        AlertDialog routeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Herrengasse 16, 8010 Graz", ((EditText) routeDialog.findViewById(R.id.from_location_text)).getText().toString());
        routeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        routed();
        assertTrue(pane(R.id.overlay_content_left) instanceof TabletRouteDetailsFragment);

        // After a second recreation the route details pane is not restored.
        tablet = controller.recreate().get();
        idle();
        assertNull(pane(R.id.overlay_content_left));
    }

    @Test
    public void theRouteDialogSuggestsEarlierPlacesInBothFields() throws Exception {
        // A row in where_history seeds the suggestions; both route fields must offer it for the
        // prefix "Herr".
        new UserSuggestionDBHelper(app).getWritableDatabase().execSQL("INSERT INTO where_history (text) VALUES ('Herrengasse 16, Graz')");
        search("Tischler", "Graz");
        list().performItemClick(null, 2, 2);
        idle();
        clickRow(pane(R.id.overlay_content_right).getView(), tablet.getString(R.string.get_directions));
        idle();
        for (int id : new int[] { R.id.from_location_text, R.id.to_location_text }) {
            assertEquals("Herrengasse 16, Graz", RoutingTest.suggestion((AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(id), "Herr"));
        }
    }

    /**
     * Opens the search bar, fills both fields, presses search, records the progress dialog and
     * runs the requests; a test fails here if no progress shows or no request is queued.
     */
    private void search(String what, String where) {
        tablet.findViewById(R.id.tablet_search).performClick();
        idle();
        Dialog searchBar = ShadowDialog.getLatestDialog();
        ((EditText) searchBar.findViewById(R.id.search_what)).setText(what);
        ((EditText) searchBar.findViewById(R.id.search_where)).setText(where);
        searchBar.findViewById(R.id.search_button).performClick();
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runRequests();
    }

    /** ThreadPoolService keeps the first service it made, so that is dropped. */
    private void setHost(String hostAndPort) throws Exception {
        // `commit()` writes synchronously, so the new host is in place before the cached service
        // is cleared.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RensavelRestProxy.HOST_PREFERENCE, hostAndPort).commit();
        // The static holder is reached by reflection; setting it to null makes the next request
        // build a service that reads the new host.
        Field holder = ThreadPoolService.class.getDeclaredField("mRestServiceHolder");
        holder.setAccessible(true);
        ((AtomicReference<?>) holder.get(null)).set(null);
    }

    /** Runs the requests handed to ThreadPoolService on the main thread, where the answers land. */
    private void runRequests() {
        // Each started-service intent Robolectric recorded is handled on the test thread, with an
        // idle after each so answers posted to the main looper are delivered.
        MainThreadService service = Robolectric.buildService(MainThreadService.class).create().get();
        Intent request;
        boolean any = false;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            service.handle(request);
            idle();
            any = true;
        }
        // Fails when nothing was queued, so a search that sent no request cannot pass silently.
        assertTrue("no request", any);
    }

    /**
     * Gives the test a direct call into `onHandleIntent`, so a request runs without starting the
     * service.
     */
    public static class MainThreadService extends ThreadPoolService {
        void handle(Intent request) {
            onHandleIntent(request);
        }
    }

    /**
     * Returns the fragment in that container, or null when the pane is empty.
     */
    private Fragment pane(int id) {
        return tablet.getSupportFragmentManager().findFragmentById(id);
    }

    private ListView list() {
        // Looking inside list_container picks the result list rather than another view with the
        // android list id, such as the branch list.
        return (ListView) tablet.findViewById(R.id.list_container).findViewById(android.R.id.list);
    }

    private TextView radio(int id) {
        return (TextView) tablet.findViewById(id);
    }

    /**
     * Builds a fresh row with no recycled view and compares its ColorDrawable background with the
     * selected-row colour; a background of another type fails the cast.
     */
    private boolean rowSelected(int position) {
        View row = list().getAdapter().getView(position, null, list());
        return ((ColorDrawable) row.getBackground()).getColor() == tablet.getResources().getColor(R.color.result_row_selected);
    }

    /**
     * Depth-first search that clicks the parent of every TextView whose whole text equals the
     * label; with no match nothing is clicked.
     */
    private static void clickRow(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickRow(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private MapFragment mapFragment() {
        return (MapFragment) tablet.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
    }

    private <T> List<T> holders(Class<T> type) {
        return MapGestures.holders(mapFragment(), type);
    }

    private List<MarkerHolder> markers() {
        return holders(MarkerHolder.class);
    }

    /**
     * Looks up the holder by its number and throws an AssertionError when no marker has it.
     */
    private MarkerHolder marker(int number) {
        for (MarkerHolder holder : markers()) {
            if (holder.getNumber() == number) {
                return holder;
            }
        }
        throw new AssertionError("no marker " + number);
    }

    /**
     * Collects the numbers of highlighted markers in `markers()` order, so an empty list means
     * none is highlighted.
     */
    private List<Integer> highlighted() {
        List<Integer> numbers = new ArrayList<Integer>();
        for (MarkerHolder holder : markers()) {
            if (holder.isHighlighted()) {
                numbers.add(holder.getNumber());
            }
        }
        return numbers;
    }

    private float[] pixelOf(Position position) {
        return MapGestures.pixelOf(mapFragment(), position);
    }

    private float[] pixelOn(Overlay overlay, double fx, double fy) {
        return MapGestures.pixelOn(mapFragment(), overlay, fx, fy);
    }

    private void tap(float[] at) {
        MapGestures.tap(tablet.findViewById(R.id.view_map), at);
    }

    private void longPress(float[] at) {
        // A 1000 ms press counts as a long press on the map.
        MapGestures.press(tablet.findViewById(R.id.view_map), at, 1000);
        idle();
    }

    /** The route is handled 250 ms after its answer, the right pane closes 300 ms after that. */
    private static void routed() {
        // 600 ms covers the 250 ms and 300 ms steps with 50 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void idle() {
        // Runs whatever main-looper work falls due in the next 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}

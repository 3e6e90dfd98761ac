/*
 * Runs header searches and the result lists against a local search service, whose address goes
 * into the host preference before each test. Requests the app hands to ThreadPoolService are
 * recorded as started services. runRequests then handles them one by one on the main thread. A
 * search therefore goes: open the search bar, submit, run the requests, then check the
 * application's stored responses and the views.
 */
package com.rensavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.markers.MarkerHolder;
import com.mirivex.android.Overlay;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.fragments.MapFragment;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import searchservice.SearchService;

/**
 * Search from the header and the result lists against the search service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndResultListsTest {

    /**
     * Set anew in setUp for each test.
     */
    private RensavelApplication app;
    private String host;

    @Before
    public void setUp() throws Exception {
        app = (RensavelApplication) RuntimeEnvironment.getApplication();
        // The service's port is appended to the loopback address.
        host = "127.0.0.1:" + SearchService.start();
        setHost(host);
    }

    @Test
    public void searchInHeaderStoresResultsAndMarksThemOnTheMap() {
        MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");

        // Totals come from the channel extension: 12 company and 17 people hits for Tischler in
        // Graz.
        assertEquals(12, total(app.getYellowPagesResponseData()));
        assertEquals(17, total(app.getWhitePagesResponseData()));
        // 1 advert, the category banner and the first page of 10 hits
        assertEquals(12, markers(map));
        assertEquals("Tischler", ((TextView) map.findViewById(R.id.header_what)).getText().toString());
        assertEquals("Graz", ((TextView) map.findViewById(R.id.header_where)).getText().toString());
    }

    @Test
    public void currentLocationSearchesAroundTheDevice() {
        Location linz = new Location(LocationManager.GPS_PROVIDER);
        linz.setLatitude(48.3069);
        linz.setLongitude(14.2858);
        linz.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The Linz fix is simulated before the activity starts, so the current-location search has
        // a position.
        shadowOf(lm).simulateLocation(linz);

        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        openSearchBar(map, "Tischler", "");
        // Where is left empty; the current-location button supplies the place, and every returned
        // item must be in Linz.
        map.findViewById(R.id.search_current_location).performClick();
        submit(map);

        assertTrue(app.isLocationInUse());
        PagesResponse yellow = app.getYellowPagesResponseData();
        assertEquals(2, total(yellow));
        for (Item item : yellow.getChannel().getItems()) {
            assertEquals("Linz", item.getItemDetails().getContact().getCity());
        }
    }

    @Test
    public void noHitOpensNoDataFoundAndServiceDownShowsErrorWithProgressClosed() throws Exception {
        // Zahnarzt in Graz finds nothing, so the map starts NoDataFoundActivity marked as coming
        // from the map, with no alert shown.
        MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Zahnarzt", "Graz");
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(NoDataFoundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NoDataFoundActivity.CameFrom.MAP, next.getSerializableExtra("came_from"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Port 1 on loopback makes the request fail. The progress dialog must still close, an
        // alert must show, and no activity may start.
        setHost("127.0.0.1:1");
        Dialog progress = searchDialog(map, "Tischler", "Graz");
        assertFalse(progress.isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void resultListsShowTabsWithTotalsAndOpenDetailsAndMap() {
        MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
        map.findViewById(R.id.header_switch).performClick();
        PagesTabActivity tabs = Robolectric.buildActivity(PagesTabActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        idle();

        // The tab labels carry the totals. Each list adapter holds one row more than the entries
        // counted, hence the minus one.
        assertEquals("Companies (12)", ((Button) tabs.findViewById(R.id.tab_yellow_pages)).getText().toString());
        assertEquals("People (17)", ((Button) tabs.findViewById(R.id.tab_white_pages)).getText().toString());
        // yellow: the advert and the banner, then the 10 hits of the first page
        assertEquals(12, list(tabs).getAdapter().getCount() - 1);

        tabs.findViewById(R.id.tab_white_pages).performClick();
        idle();
        ListView white = list(tabs);
        assertEquals(10, white.getAdapter().getCount() - 1);
        // The clicked position is passed on as POSITION, together with the page type's name.
        white.performItemClick(null, 3, 3);
        Intent details = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("POSITION", -1));
        assertEquals("WHITE_PAGES", details.getStringExtra("PAGE_TYPE"));

        tabs.findViewById(R.id.header_switch).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheTotal() {
        search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
        PagesTabActivity tabs = Robolectric.buildActivity(PagesTabActivity.class).setup().get();
        idle();

        scrollToEnd(list(tabs));
        // Scrolling to the end of the yellow list loads a second page. The stored items reach the
        // total of 12, and the list grows from 12 to 14 counted rows, the advert and banner
        // included.
        assertEquals(14, list(tabs).getAdapter().getCount() - 1);
        assertEquals(12, app.getYellowPagesResponseData().getChannel().getItems().size());

        tabs.findViewById(R.id.tab_white_pages).performClick();
        idle();
        scrollToEnd(list(tabs));
        assertEquals(17, list(tabs).getAdapter().getCount() - 1);
        assertEquals(17, app.getWhitePagesResponseData().getChannel().getItems().size());

        // the total is reached: no further request
        list(tabs).setSelection(16);
        layout(list(tabs));
        // A null next started service means that selecting the last row queued no request.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Returns the same activity, so a test can search and keep its typed reference in one
     * expression.
     */
    private <A extends BaseActivity> A search(A activity, String what, String where) {
        searchDialog(activity, what, where);
        return activity;
    }

    private Dialog searchDialog(BaseActivity activity, String what, String where) {
        openSearchBar(activity, what, where);
        return submit(activity);
    }

    private void openSearchBar(BaseActivity activity, String what, String where) {
        activity.findViewById(R.id.header_search).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.search_what)).setText(what);
        ((EditText) activity.findViewById(R.id.search_where)).setText(where);
    }

    /** Presses search and waits until the progress dialog closes. */
    private Dialog submit(BaseActivity activity) {
        // The progress dialog is taken as the latest dialog right after the click, so it must be
        // showing before any request has run.
        activity.findViewById(R.id.search_button).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runRequests(() -> !progress.isShowing());
        return progress;
    }

    /**
     * Selecting the last row and laying the list out lets it reach the end and queue the next
     * page. The wait passes only when the adapter count grows beyond its value before the scroll.
     */
    private void scrollToEnd(ListView list) {
        final int before = list.getAdapter().getCount();
        list.setSelection(before - 1);
        layout(list);
        runRequests(() -> list.getAdapter().getCount() > before);
    }

    /**
     * Lays the list out in a 480 by 800 area, then idles so that scroll callbacks and posted work
     * run.
     */
    private static void layout(ListView list) {
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * Runs the requests handed to ThreadPoolService on this (the main) thread until done: Robolectric's
     * ResultReceiver answers on the sending thread, so the pool's threads would touch the views.
     */
    private void runRequests(BooleanSupplier done) {
        // A fresh service built through Robolectric, so it has a context, handles each recorded
        // request through the subclass hook.
        MainThreadService service = Robolectric.buildService(MainThreadService.class).create().get();
        Intent request;
        // Handles at most 10 queued requests, idling after each one so answers reach the views.
        // The loop stops early once no request is queued.
        for (int i = 0; i < 10 && (request = shadowOf(app).getNextStartedService()) != null; i++) {
            service.handle(request);
            idle();
        }
        // The condition is checked once, after the loop, and fails with "no answer" if the
        // requests did not bring the expected change.
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Subclass that exposes onHandleIntent to this test, so a request runs synchronously on the
     * calling thread.
     */
    public static class MainThreadService extends ThreadPoolService {
        void handle(Intent request) {
            onHandleIntent(request);
        }
    }

    private static ListView list(BaseActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Counts overlays whose tag is a MarkerHolder, the same check MapGestures.holders makes, but
     * as a count.
     */
    private static int markers(MapActivity map) {
        MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
        int count = 0;
        for (Overlay overlay : fragment.getMapBridge().getOverlays()) {
            if (overlay instanceof SimpleOverlay && ((SimpleOverlay) overlay).getTag() instanceof MarkerHolder) {
                count++;
            }
        }
        return count;
    }

    private static int total(PagesResponse response) {
        return response.getChannel().getChannelExt().getTotal();
    }

    /**
     * Advances 50 ms of looper time rather than only the pending tasks, so short delayed posts
     * also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Points the app at the host; ThreadPoolService keeps the first service it made, so that is dropped. */
    private void setHost(String hostAndPort) throws Exception {
        // commit() writes the preference synchronously, before the field is cleared.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RensavelRestProxy.HOST_PREFERENCE, hostAndPort).commit();
        // The field is static, so it is read with a null receiver. Its AtomicReference is emptied
        // in place rather than replaced.
        Field holder = ThreadPoolService.class.getDeclaredField("mRestServiceHolder");
        holder.setAccessible(true);
        ((AtomicReference<?>) holder.get(null)).set(null);
    }
}

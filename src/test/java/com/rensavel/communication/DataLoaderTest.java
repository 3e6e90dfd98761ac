/*
 * Checks DataLoader against the local search service. Before each test the host preference is
 * pointed at the service and ThreadPoolService's cached REST service is cleared. `load` asks for
 * page 0 through a listener, takes the service intent Robolectric recorded, runs it through
 * ThreadPoolService and waits on a future that the listener completes. The tests cover the device
 * location taking over from the where text, the offer list sending no request, and URL encoding of
 * the query.
 */
package com.rensavel.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.listeners.OnCompleteLoadPagesListener;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import searchservice.SearchService;

/** DataLoader sends either where or the device's lat/lon, URL-encoded, through ThreadPoolService. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RensavelRestProxy.HOST_PREFERENCE, "127.0.0.1:" + SearchService.start()).commit();
        // ThreadPoolService keeps the first service it made (host of an earlier test)
        Field holder = ThreadPoolService.class.getDeclaredField("mRestServiceHolder");
        holder.setAccessible(true);
        ((AtomicReference<?>) holder.get(null)).set(null);
    }

    private PagesResponse load(DataLoader loader, PagesTypes type) throws Exception {
        // The future bridges the listener callback; a failure is completed as an AssertionError,
        // so `get` throws with the service's message.
        CompletableFuture<PagesResponse> answer = new CompletableFuture<>();
        loader.loadMorePages(app, new OnCompleteLoadPagesListener() {
            @Override
            public void onPagesLoaded(PagesResponse response) {
                answer.complete(response);
            }

            @Override
            public void onPagesLoadFailed(RensavelError error) {
                answer.completeExceptionally(new AssertionError(error.getMessage()));
            }
        }, type, 0);
        // Robolectric records the started service instead of running it; creating the service with
        // that intent and calling `startCommand` (flags 0, start id 1) handles it.
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ThreadPoolService.class, request).create().startCommand(0, 1);
        // The 10 second limit makes a lost answer fail the test instead of hanging.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void whereUnlessALocationIsSet() throws Exception {
        DataLoader loader = new DataLoader();
        loader.setQuery("Tischler");
        loader.setWhereStringLocation("Graz");
        // With only a where text, the search gives 12 hits in total.
        assertEquals(12, load(loader, PagesTypes.YELLOW_PAGES).getChannel().getChannelExt().getTotal());

        Location linz = new Location(LocationManager.GPS_PROVIDER);
        linz.setLatitude(48.3069);
        linz.setLongitude(14.2858);
        // Once a location is set it is sent instead of the where text: 2 hits, each in the city of
        // those coordinates.
        loader.setLocation(linz);
        PagesResponse near = load(loader, PagesTypes.YELLOW_PAGES);
        assertEquals(2, near.getChannel().getChannelExt().getTotal());
        for (Item item : near.getChannel().getItems()) {
            assertEquals("Linz", item.getItemDetails().getContact().getCity());
        }

        // An offer-list load with a null listener queues no service request.
        loader.loadMorePages(app, null, PagesTypes.OFFER_LIST, 0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void queryAndWhereAreUrlEncoded() throws Exception {
        DataLoader loader = new DataLoader();
        loader.setQuery("Wagner & Söhne");
        loader.setWhereStringLocation("8010 Graz");
        // Form encoding turns spaces into "+", "&" into %26 and the ö into its UTF-8 bytes %C3%B6.
        assertEquals("Wagner+%26+S%C3%B6hne", loader.getQuery());
        PagesResponse white = load(loader, PagesTypes.WHITE_PAGES);
        // The encoded query still finds the one white pages entry, whose title comes back decoded.
        assertEquals(1, white.getChannel().getChannelExt().getTotal());
        assertEquals("Tischlerei Wagner & Söhne", white.getChannel().getItems().get(0).getTitle());

        // Null for either value reads back as an empty string.
        loader.setQuery(null);
        loader.setWhereStringLocation(null);
        assertEquals("", loader.getQuery());
        assertTrue(loader.getWhereStringLocation().isEmpty());
    }
}

/*
 * Starts the local SearchService and stores its host and port in the host preference. It then
 * builds a DefaultRestService from that preference, as ThreadPoolService does. The test checks
 * that the details, branches, offers and autosuggest calls return entities already parsed from the
 * served data.
 */
package com.rensavel.communication;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.rensavel.entity.Item;
import com.rensavel.entity.PropertyList;
import com.rensavel.net.HttpHost;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import searchservice.SearchService;

/** The REST calls against the search service that the setting points at. */
@RunWith(RobolectricTestRunner.class)
public class DefaultRestServiceTest {

    @Test
    public void detailsBranchesOffersAndAutosuggestComeParsedFromTheService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // SearchService.start() returns the port. The base keeps the http scheme so that full
        // request URLs can be built from it below.
        String base = "http://127.0.0.1:" + SearchService.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RensavelRestProxy.HOST_PREFERENCE, base.substring(7)).commit();
        // built as ThreadPoolService builds it from the host that RensavelRestProxy hands over
        RestService service = new DefaultRestService(app, new HttpHost(ThreadPoolService.DEV_SCHEME, RensavelRestProxy.getHost(app)), "");

        Item holzer = service.getDetails(base + "/details?id=yp-graz-holzer").getItem();
        assertEquals("Tischlerei Holzer GmbH", holzer.getTitle());
        assertEquals(3, holzer.getPropertyInfo(PropertyList.PropertyType.REVIEW).getRatingAndReview().getReviews().size());
        // The offer's image URL is expected under the same base as the requests, so this assertion
        // depends on the port the service was started on.
        assertEquals(base + "/images/offer.png",
                holzer.getPropertyInfo(PropertyList.PropertyType.MYOFFERS).getMyOffers().get(0).getEnclosure().getUrl());

        Item leoben = service.getBranches(base + "/branches?id=yp-graz-holzer").getChannel().getItems().get(0);
        assertEquals("Leoben", leoben.getItemDetails().getContact().getCity());
        assertEquals(2, service.getOffers(base + "/offers?where=Graz").getChannel().getChannelExt().getTotal());
        // Autosuggest is given no URL, only its arguments. The two suggestions must come back in
        // this order.
        assertEquals(Arrays.asList("Tischler", "Tischlerei Holzer GmbH"), service.autosuggest("Tisch", "android", "", "2").getSuggestions());
    }
}

/*
 * Fetches search and details responses from the local SearchService over plain HTTP with
 * DefaultHttpRequestExecutor. The bodies go to one shared XMLDataParser, and the test checks how
 * paged results, adverts, the category banner and nested lists map to entities. A second test
 * wraps the parser in BasicResponseHandler and checks that an HTTP error and an unparsable body
 * both become a RensavelException with different codes.
 */
package com.rensavel.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rensavel.entity.ActionType;
import com.rensavel.entity.AdProperty;
import com.rensavel.entity.Channel;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesDetailsResponse;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.PropertyList;
import com.rensavel.net.DefaultHttpRequestExecutor;
import com.rensavel.net.HttpGet;
import com.rensavel.net.HttpHost;
import com.rensavel.net.HttpResponse;

import org.junit.Test;

import searchservice.SearchService;

public class XMLDataParserTest {

    private final XMLDataParser parser = new XMLDataParser();

    /**
     * Every call asks SearchService.start() for the port and builds a new executor and host. The
     * test relies on start() returning the running service's port when it is called again.
     */
    private static HttpResponse get(String url) throws Exception {
        return new DefaultHttpRequestExecutor().executeRequest(new HttpHost("http", "127.0.0.1:" + SearchService.start()), new HttpGet(url));
    }

    /**
     * The offset is passed as text into the page parameter. With 12 hits and 10 per page, "0"
     * yields 10 items, "10" the last 2, and "20" none.
     */
    private Channel page(String offset) throws Exception {
        String url = "/search?client=yellow&q=Tischler&topCat=&cat=&appId=&page=" + offset + "&where=Graz&lat=&lon=";
        return parser.parse(get(url).getBody(), PagesResponse.class).getChannel();
    }

    @Test
    public void readsServedPagesWithAdvertsBannerAndNestedLists() throws Exception {
        Channel first = page("0");
        assertEquals(12, first.getChannelExt().getTotal());
        assertEquals(10, first.getItems().size());
        Item first1 = first.getItems().get(0);
        assertEquals(47.0712, first1.getItemDetails().getLatitude(), 1e-9);
        assertEquals("Tischler", first1.getPropertyInfo(PropertyList.PropertyType.CAT).getCategories().get(0).getName());
        // Adverts are read from the channel info, not from the item list that holds the 10
        // results.
        Item advert = first.getChannelInfo().getMobsponAdvertisements().get(0);
        assertEquals("MOBSPON", advert.getAdPropValue(AdProperty.AdPropKey.ARTICLETYPEC));
        assertEquals(2, advert.getAction(ActionType.showOfferLink).getCount());
        assertEquals(2, advert.getItemDetails().getContact().getContactInfo().getTelephones().size());
        assertEquals("Tischler-Innung Steiermark", first.getChannelInfo().getCategotyBanner().getTitle());

        Channel last = page("10");
        assertEquals(12, last.getChannelExt().getTotal());
        assertEquals(2, last.getItems().size());
        // On the last page the channel info is still present. Its advert list is empty rather than
        // null, while the banner is null.
        assertTrue(last.getChannelInfo().getMobsponAdvertisements().isEmpty());
        assertNull(last.getChannelInfo().getCategotyBanner());
        assertTrue(page("20").getItems().isEmpty());
    }

    @Test
    public void errorStatusAndUnreadableBodyThrow() throws Exception {
        BasicResponseHandler<PagesDetailsResponse> handler = new BasicResponseHandler<>(parser, PagesDetailsResponse.class);
        try {
            // An unknown id is answered with a 404 status, which the handler carries over as the
            // exception's code.
            handler.handleResponse(get("/details?id=unknown"));
            fail();
        } catch (RensavelException e) {
            assertEquals(404, e.getCode());
        }
        try {
            // A 200 response whose body is not the expected XML fails in parsing. The handler
            // reports that with code -1, a value no HTTP status uses.
            handler.handleResponse(new HttpResponse(200, "<html><body>maintenance"));
            fail();
        } catch (RensavelException e) {
            assertEquals(-1, e.getCode());
        }
    }
}

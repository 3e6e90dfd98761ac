/*
 * Checks what reaches the Tag Manager data layer in two ways. Activity flows count the pushes
 * first and then inspect only the ones made after that count. GtmListing maps are also built
 * directly from items parsed from small XML snippets. The current page type on the application is
 * set before each listing is built, because the key that carries the item id depends on it.
 */
package com.rensavel.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.activities.PagesTabActivity;
import com.rensavel.analytics.gtm.mapper.GtmListing;
import com.rensavel.communication.XMLDataParser;
import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.SettingsMenuTest;
import com.rensavel.fragments.details.DetailsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Analytics: what reaches Tag Manager's data layer, and the listing payload's rules. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The data layer's record of pushes; its size before a flow marks where that flow's pushes
     * begin.
     */
    private static List<Map<String, Object>> pushed() {
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushed();
    }

    /**
     * Sets the page type on the application first, then parses the XML into an Item; the 4 passed
     * here comes back as "Position" in the map.
     */
    private static Map<String, Object> listing(PagesTypes pageType, String itemXml) throws Exception {
        ((RensavelApplication) RuntimeEnvironment.getApplication()).setCurrentPageType(pageType);
        Item item = new XMLDataParser().parse(itemXml, Item.class);
        return new GtmListing(RuntimeEnvironment.getApplication(), item, 4, 10, GtmListing.ListingEventType.REIHUNGSVIEW).getMap();
    }

    @Test
    public void screenSessionsAndHelpViewReachTheDataLayer() {
        // Only pushes after this count are examined, so pushes made by earlier tests do not count.
        int before = pushed().size();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The header switch starts PagesTabActivity, which is built from that intent.
        map.findViewById(R.id.header_switch).performClick();
        ActivityController<PagesTabActivity> lists = Robolectric.buildActivity(PagesTabActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        SettingsMenuTest.openMenu(lists.get()).findViewById(R.id.menuhelp).performClick();
        // Pausing and stopping the lists screen produces its closeScreen push, the last one
        // checked.
        lists.pause().stop();

        List<Map<String, Object>> pushed = pushed().subList(before, pushed().size());
        assertEquals("openScreen", pushed.get(0).get("event"));
        assertEquals("MapActivity", pushed.get(0).get("screenName"));
        // The help view is the second-to-last push and closeScreen the last.
        assertEquals("Help", pushed.get(pushed.size() - 2).get("pageName"));
        assertEquals("closeScreen", pushed.get(pushed.size() - 1).get("event"));
        assertEquals("PagesTabActivity", pushed.get(pushed.size() - 1).get("screenName"));
    }

    /** A push since before holding all the given keys and values. */
    private static boolean pushed(int before, Object... keysAndValues) {
        // `DataLayer.mapOf` pairs the alternating arguments; comparing entry sets with
        // `containsAll` lets a push hold extra keys, and values must match with `equals`, so "12"
        // as a string differs from the number 12.
        return pushed().subList(before, pushed().size()).stream().anyMatch(m -> m.entrySet().containsAll(DataLayer.mapOf(keysAndValues).entrySet()));
    }

    @Test
    public void searchesRowsAndDetailsReachTheDataLayer() throws Exception {
        // Starts the search service through the shared DetailsTest helpers, which also run the
        // searches below.
        DetailsTest.startSearchService();
        int before = pushed().size();
        MapActivity map = DetailsTest.search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
        map.findViewById(R.id.header_switch).performClick();
        PagesTabActivity tabs = Robolectric.buildActivity(PagesTabActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // Row 0 holds the advert and row 2 an ordinary hit.
        Item advert = (Item) list.getAdapter().getItem(0);
        Item hit = (Item) list.getAdapter().getItem(2);
        list.performItemClick(null, 2, 2);
        // Building DetailsActivity from the started intent is what produces the DetailView push.
        Robolectric.buildActivity(DetailsActivity.class, shadowOf(tabs).getNextStartedActivity()).setup();
        DetailsTest.search(map, "Zahnarzt", "Graz");

        // Each event only needs to appear somewhere after `before`; their order is not checked.
        assertTrue(pushed(before, "event", "SearchInfo", "what", "Tischler", "where", "Graz", "total", "12"));
        assertTrue(pushed(before, "event", "PromotionListing", "SID", advert.getUid(), "Position", "0"));
        assertTrue(pushed(before, "event", "ReihungsView", "SID", hit.getUid(), "Position", "2", "Branche", "Tischler"));
        assertTrue(pushed(before, "event", "ReihungsClick", "SID", hit.getUid(), "Position", "2"));
        assertTrue(pushed(before, "event", "DetailView", "SID", hit.getUid()));
        assertTrue(pushed(before, "event", "SearchNoResult", "what", "Zahnarzt", "where", "Graz"));
    }

    @Test
    public void listingIdKeyFollowsThePageType() throws Exception {
        String item = "<item><uid>7</uid><itemDetails><rankingpoints>0</rankingpoints></itemDetails></item>";
        Map<String, Object> white = listing(PagesTypes.WHITE_PAGES, item);
        // White pages put the id under "number" and leave out "SID"; yellow pages and the offer
        // list use "SID".
        assertEquals("7", white.get("number"));
        assertFalse(white.containsKey("SID"));
        assertEquals("7", listing(PagesTypes.YELLOW_PAGES, item).get("SID"));
        assertEquals("7", listing(PagesTypes.OFFER_LIST, item).get("SID"));
    }

    @Test
    public void listingRanksSponsoredAndCustomerItems() throws Exception {
        Map<String, Object> sponsored = listing(PagesTypes.YELLOW_PAGES, "<item><uid>1</uid>"
                + "<itemDetails><rankingpoints>3</rankingpoints></itemDetails>"
                + "<propertyInfo><p><type>CAT</type><categories><c><name>Tischler</name></c></categories></p></propertyInfo>"
                + "<adProperties><a><key>ARTICLETYPEC</key><value>mobSpon</value></a></adProperties></item>");
        // Article type mobSpon comes out upper-cased as MOBSPON, 3 ranking points give cst "yes",
        // and the CAT category name becomes "Branche".
        assertEquals("MOBSPON", sponsored.get("Reihungskategorie"));
        assertEquals("yes", sponsored.get("cst"));
        assertEquals("Tischler", sponsored.get("Branche"));
        assertEquals("4", sponsored.get("Position"));
        assertEquals("ReihungsView", sponsored.get("event"));

        Map<String, Object> basic = listing(PagesTypes.YELLOW_PAGES, "<item><uid>2</uid>"
                + "<itemDetails><rankingpoints>0</rankingpoints></itemDetails>"
                + "<adProperties><a><key>ARTICLETYPEC</key><value>PREMIUM</value></a></adProperties></item>");
        // An item with 0 ranking points and type PREMIUM is expected as BASIC with cst "no", and
        // with no category info "Branche" is an empty string.
        assertEquals("BASIC", basic.get("Reihungskategorie"));
        assertEquals("no", basic.get("cst"));
        assertEquals("", basic.get("Branche"));
    }

    @Test
    public void listingWithAnEmptyCategoryListHasNoBranche() throws Exception {
        // A CAT entry whose category list is empty still gives an empty "Branche".
        assertEquals("", listing(PagesTypes.YELLOW_PAGES, "<item><uid>3</uid><itemDetails><rankingpoints>0</rankingpoints></itemDetails>"
                + "<propertyInfo><p><type>CAT</type><categories></categories></p></propertyInfo></item>").get("Branche"));
    }
}

/*
 * Exercises the details pages against the local SearchService. Helpers run searches through the
 * header and replay each recorded intent into a newly built activity. Queued ThreadPoolService
 * requests are run on the main thread through MainThreadService. The visible page is found by
 * laying the ViewPager out at 480x800 and picking the child whose left edge equals the scroll
 * offset, and rows are found by their name text. One test instead feeds a hand-built XML response,
 * so the row rules can be checked without the network.
 */
package com.rensavel.fragments.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.TagManager;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.dialogs.MarkerDialogHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.BaseActivity;
import com.rensavel.activities.BranchesActivity;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.activities.PagesTabActivity;
import com.rensavel.activities.tablet.TabletRensavelActivity;
import com.rensavel.communication.XMLDataParser;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.MapSwitcherDialogFragment;
import com.rensavel.fragments.SettingsDialogFragment;
import com.rensavel.fragments.ShareDialogFragment;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import searchservice.SearchService;

/**
 * The details pages opened from the results of the search service stand-in, and the rules of
 * their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * The application object. The activities share search responses through it, and tests both
	 * read and seed those responses.
	 */
	private RensavelApplication app;

	@Before
	public void setUp() throws Exception {
		app = (RensavelApplication) RuntimeEnvironment.getApplication();
		// This must happen before any activity is built, so that the first request goes to the
		// local service's port.
		startSearchService();
		// a browser and a mail app to take the rows' intents
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
		pm.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		// The two filters match only https view intents and mailto send intents, the schemes the
		// rows use in this data.
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, web);
		ComponentName mail = new ComponentName("org.mail", "org.mail.Main");
		pm.addActivityIfNotPresent(mail);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mail, mailto);
	}

	@Test
	public void yellowEntryFromTheListStartsTheIntentOfEachRow() throws Exception {
		// search() returns the same activity after its requests have run, so the lists can be
		// opened from it at once.
		MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
		DetailsActivity details = firstListEntry(map);
		View page = page(details);

		assertEquals("Tischlerei Holzer GmbH", text(page, R.id.title));
		assertEquals("Herrengasse 12, 8010 Graz", text(page, R.id.sub_title));
		// assertStarts clicks the row and reads the next activity the details activity started.
		// The dial URI keeps the number's spaces as displayed.
		assertStarts(details, row(page, "Werkstatt"), Intent.ACTION_DIAL, "tel:0316 555 01 02");
		assertStarts(details, row(page, "office@holzer.example.at"), Intent.ACTION_SENDTO, "mailto:office@holzer.example.at");
		assertStarts(details, row(page, "m.holzer.example.at"), Intent.ACTION_VIEW, "https://m.holzer.example.at");
		assertStarts(details, row(page, "holzer.example.at"), Intent.ACTION_VIEW, "https://holzer.example.at");
		assertStarts(details, row(page, "Holzer auf Facebook"), Intent.ACTION_VIEW, "https://facebook.example.at/holzer");
		// performClick returns false when no click listener ran, which is how the fax row is shown
		// to have no action.
		assertFalse("a fax row has no action", row(page, "0316 555 01 09").performClick());
		assertStarts(details, row(page, "Termin vereinbaren"), Intent.ACTION_VIEW, "https://holzer.example.at/termin");
		assertStarts(details, row(page, "Bewerten"), Intent.ACTION_VIEW, "https://bewertung.example.at/rate?id=yp-graz-holzer");

		View reviews = row(page, "3 Bewertungen");
		// The rating image is compared by the drawable resource it was created from. Three reviews
		// in the served data are expected to show five stars.
		assertEquals(R.drawable.rating_stars_5, shadowOf(((ImageView) reviews.findViewById(R.id.YDPropertyImageRating)).getDrawable()).getCreatedFromResId());
		assertEquals("90% empfehlen weiter (3)", text(reviews, R.id.YDPropertyNameRecommendation));
		// expand checks that the block's content goes from GONE to VISIBLE on click. It then lays
		// the page out again so the newly shown children have positions.
		ViewGroup reviewList = expand(page, reviews);
		assertEquals("Anna K., 2026-10-02", text(reviewList.getChildAt(0), R.id.review_author));
		// events() lists the event names pushed to the Tag Manager data layer. Opening the reviews
		// must push ReviewsVisible.
		assertTrue(events().contains("ReviewsVisible"));

		ViewGroup messages = expand(page, row(page, "Direktnachricht"));
		assertEquals("Neue Ausstellung", text(messages, R.id.dm_title));
		// The click goes to the link view's parent, the row around the link, not to the link
		// itself.
		assertStarts(details, (View) messages.findViewById(R.id.dm_link).getParent(), Intent.ACTION_VIEW,
				"https://weiter.example.at/r?q=https%3A%2F%2Fholzer.example.at%2Fschauraum");
		assertTrue(events().containsAll(Arrays.asList("DirectMessageVisible", "DirectMessageClickedLink")));

		// The leading space is part of the row's text. row() matches with equals, so the space
		// must stay.
		ViewGroup offers = expand(page, row(page, " Angebote"));
		View offer = offers.getChildAt(0);
		assertEquals("Bis Ende Jänner 10 % Rabatt auf alle Einbauküchen inklusive Montage.", text(offer, R.id.offer_description));
		assertEquals(View.VISIBLE, offer.findViewById(R.id.offer_image).getVisibility());
		assertEquals("Zum Angebot>>", text(offer, R.id.offer_link));
		// the link's q parameter, decoded
		assertStarts(details, offer, Intent.ACTION_VIEW, "https://holzer.example.at/kuechenwochen");
		// The third offer has no link, so its link view is GONE rather than empty.
		assertEquals(View.GONE, offers.getChildAt(2).findViewById(R.id.offer_link).getVisibility());

		// Wagner, after the advert, the banner (an outside link) and Berger
		((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(3, false);
		// page() is called again because the pager has moved, and the current child must be found
		// anew.
		row(page(details), "Karte & Route").performClick();
		Intent toMap = shadowOf(details).getNextStartedActivity();
		// The map intent carries the item itself as a serializable extra, not only its id.
		assertEquals("yp-graz-02", ((Item) toMap.getSerializableExtra("item")).getUid());
		assertTrue(events().contains("MapAndDirections"));
		// the map selects the item's marker: centred at zoom 15 with its dialog
		MapActivity selected = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
		idle();
		GeoKit geoKit = ((MapFragment) selected.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG)).getMapBridge().getGeoKit();
		assertEquals(15, geoKit.getZoomLevel());
		// tags() keeps markers in their number order, so index 3 is the marker for the item at
		// pager position 3.
		Point wagner = geoKit.toPixels(((MarkerHolder) tags(selected, MarkerHolder.class).get(3)).getOverlay().getPosition());
		// Centring is checked within one pixel of half the map context's width and height.
		assertEquals(geoKit.getGeoKitContext().width / 2, wagner.getX(), 1);
		assertEquals(geoKit.getGeoKitContext().height / 2, wagner.getY(), 1);
		// Exactly one marker dialog is open, the one for the selected item.
		assertEquals(1, tags(selected, MarkerDialogHolder.class).size());
	}

	@Test
	public void branchesRowOpensTheBranchListAndItsMapOrTheErrorDialog() throws Exception {
		MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
		DetailsActivity details = firstListEntry(map);
		// The row's text includes the branch count.
		View branchesRow = row(page(details), "Filialen (2)");
		branchesRow.performClick();
		// The click queues a request rather than starting BranchesActivity at once. Only after
		// runRequests has handled it is the next activity recorded.
		runRequests();
		BranchesActivity branches = Robolectric.buildActivity(BranchesActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		idle();
		ListView list = (ListView) branches.findViewById(android.R.id.list);
		// The adapter holds one entry more than there are branches, so 3 entries mean 2 branches.
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals("Tischlerei Holzer Filiale Leoben", ((Item) list.getAdapter().getItem(0)).getTitle());

		branches.findViewById(R.id.header_switch).performClick();
		MapActivity branchMap = Robolectric.buildActivity(MapActivity.class, shadowOf(branches).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(2, tags(branchMap, MarkerHolder.class).size());
		branchMap.findViewById(R.id.header_switch).performClick();
		// On a branch map the switch button leads back to BranchesActivity, not to the result
		// tabs.
		assertEquals(BranchesActivity.class.getName(), shadowOf(branchMap).getNextStartedActivity().getComponent().getClassName());

		// Port 1 on the loopback address is not served here, so the request fails. setHost also
		// drops the cached REST service, so the new host is used.
		setHost("127.0.0.1:1");
		branchesRow.performClick();
		runRequests();
		assertEquals(details.getString(R.string.service_temporarily_unavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The failure shows only the alert, and no activity is started.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void branchAnswerWithoutAChannelShowsAnEmptyList() throws Exception {
		((RensavelApplication) RuntimeEnvironment.getApplication()).setBranchResponse(new XMLDataParser().parse("<r/>", PagesResponse.class));
		BranchesActivity branches = Robolectric.buildActivity(BranchesActivity.class).setup().get();
		idle();
		// The adapter's one extra entry remains, so no branches give a count of 1.
		assertEquals(0, ((ListView) branches.findViewById(android.R.id.list)).getAdapter().getCount() - 1);
	}

	@Test
	public void whiteEntryFromTheMapPagesThroughTheTab() throws Exception {
		MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Tischler", "Graz");
		// On the phone map this button opens the map switcher, not the settings menu.
		map.findViewById(R.id.header_settings).performClick();
		idle();
		MapSwitcherDialogFragment switcher = (MapSwitcherDialogFragment) map.getSupportFragmentManager()
				.findFragmentByTag(MapSwitcherDialogFragment.TAG);
		// Item 1 of the switcher's list switches to the white pages. After idling, the application
		// holds their response.
		shadowOf((AlertDialog) switcher.getDialog()).clickOnItem(1);
		idle();
		List<Item> white = app.getWhitePagesResponseData().getChannel().getItems();
		((MapFragment) map.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG)).info(1);
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals("MAP", intent.getStringExtra(DetailsFragmentViewPager.SOURCE_PAGE));
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

		View page = page(details);
		assertEquals("Tischlerei Berger", text(page, R.id.title));
		assertEquals("Annenstraße 34, 8020 Graz", text(page, R.id.sub_title));
		// Row names of a white entry, in display order.
		assertEquals(Arrays.asList("1 Bewertungen", "Bewerten", "Karte & Route", "office@berger.example.at", "berger.example.at"),
				rows(page));
		assertEquals("a white page lists no categories", 0, ((ViewGroup) page.findViewById(R.id.details_categories)).getChildCount());

		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		// The pager has one page per white-page item, so positions map directly to list indexes.
		assertEquals(white.size(), pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		assertEquals(white.get(2).getTitle(), text(page(details), R.id.title));
	}

	@Test
	public void pickingACategorySearchesItAndReturnsToTheSourcePage() throws Exception {
		// This search's first list entry has a category row to pick.
		MapActivity map = search(Robolectric.buildActivity(MapActivity.class).setup().get(), "Gruber", "Graz");
		DetailsActivity details = firstListEntry(map);
		ViewGroup categories = (ViewGroup) page(details).findViewById(R.id.details_categories);
		assertEquals("Tischler", ((TextView) categories.getChildAt(0)).getText().toString());

		// Picking the category runs a new yellow-page search for it. The total of 12 matches the
		// earlier search for the same term in the same place.
		categories.getChildAt(0).performClick();
		runRequests();
		assertEquals(12, app.getYellowPagesResponseData().getChannel().getChannelExt().getTotal());
		// The details were opened from the list, so the result returns to PagesTabActivity and the
		// details activity finishes.
		assertEquals(PagesTabActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(details.isFinishing());
		// The new search terms are stored in the default preferences under what_search and
		// where_search.
		assertEquals("Tischler", PreferenceManager.getDefaultSharedPreferences(app).getString("what_search", null));
		assertEquals("Graz", PreferenceManager.getDefaultSharedPreferences(app).getString("where_search", null));

		MapFragment mapFragment = (MapFragment) map.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
		// The map fragment is given the new data first, so that info(2) refers to the markers of
		// the category search.
		mapFragment.resetPOIControllerToNewData();
		mapFragment.info(2);
		details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		// marker 2: the first list item after the advert and the banner
		assertEquals("Tischlerei Berger", text(page(details), R.id.title));
		categories = (ViewGroup) page(details).findViewById(R.id.details_categories);
		categories.getChildAt(0).performClick();
		runRequests();
		// Opened from the map, the same category click returns to MapActivity instead.
		assertEquals(MapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletRowsSaveTheContactAndShare() throws Exception {
		ComponentName contacts = new ComponentName("org.contacts", "org.contacts.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(contacts);
		// A contacts activity is registered for the insert action with the raw-contact MIME type,
		// so the save-contact intent has a target.
		IntentFilter insert = new IntentFilter(ContactsContract.Intents.Insert.ACTION, ContactsContract.RawContacts.CONTENT_TYPE);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(contacts, insert);
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// On this configuration MapActivity starts TabletRensavelActivity, and that recorded
		// intent is replayed here.
		TabletRensavelActivity tablet = Robolectric.buildActivity(TabletRensavelActivity.class, shadowOf(map).getNextStartedActivity())
				.setup().get();
		idle();
		tablet.findViewById(R.id.tablet_search).performClick();
		idle();
		// The tablet search bar is a dialog, so its fields are found on the latest dialog, not on
		// the activity.
		Dialog searchBar = ShadowDialog.getLatestDialog();
		((EditText) searchBar.findViewById(R.id.search_what)).setText("Tischler");
		((EditText) searchBar.findViewById(R.id.search_where)).setText("Graz");
		searchBar.findViewById(R.id.search_button).performClick();
		runRequests();
		((ListView) tablet.findViewById(R.id.list_container).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		idle();
		View page = page(tablet);

		row(page, "Als Kontakt speichern").performClick();
		Intent contact = shadowOf(tablet).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
		assertEquals("Tischlerei Holzer GmbH", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		// The phone extra holds the number in international form without spaces.
		assertEquals("+433165550101", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		row(page, "Teilen").performClick();
		idle();
		// The share dialog is added under SettingsDialogFragment's tag, so the lookup finds it by
		// that tag.
		assertTrue(tablet.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.TAG) instanceof ShareDialogFragment);

		// Clearing the stored responses first shows that the category click fetches a fresh
		// yellow-page result.
		app.resestAllResponses();
		((ViewGroup) page.findViewById(R.id.details_categories)).getChildAt(0).performClick();
		runRequests();
		assertEquals(12, app.getYellowPagesResponseData().getChannel().getChannelExt().getTotal());
	}

	/**
	 * Item a has a main telephone 1, further telephones 1 and 2, mobile 3, an email, fax 4 and two
	 * reviews. Item b has latitude 0, main telephone 3, no telephones list, mobiles 3 and 5, and
	 * no reviews. Item c has only coordinates, with longitude 0.
	 */
	private static final String RULES = "<r><channel><items>"
			+ "<item><uid>a</uid><title>A</title><itemDetails><latitude>47.07</latitude><longitude>15.43</longitude><contact>"
			+ "<contactInfo><telephone><telephoneValue>1</telephoneValue><telephoneToDisplay>1</telephoneToDisplay></telephone>"
			+ "<telephones>" + tel("1") + tel("2") + "</telephones><mobileTelephone>" + tel("3") + "</mobileTelephone>"
			+ "<emails><email><emailValue>a@b.at</emailValue><emailToDisplay>a@b.at</emailToDisplay></email></emails>"
			+ "<faxes><fax><faxToDisplay>4</faxToDisplay></fax></faxes></contactInfo></contact></itemDetails>"
			+ "<propertyInfo>" + review(2) + "</propertyInfo></item>"
			+ "<item><uid>b</uid><title>B</title><itemDetails><latitude>0</latitude><longitude>15.43</longitude><contact>"
			+ "<contactInfo><telephone><telephoneValue>3</telephoneValue><telephoneToDisplay>3</telephoneToDisplay></telephone>"
			+ "<mobileTelephone>" + tel("3") + tel("5") + "</mobileTelephone></contactInfo></contact></itemDetails>"
			+ "<propertyInfo>" + review(0) + "</propertyInfo></item>"
			+ "<item><uid>c</uid><title>C</title><itemDetails><latitude>47.07</latitude><longitude>0</longitude></itemDetails></item>"
			+ "</items><channelInfo/></channel></r>";

	/**
	 * Builds a telephone element whose stored value and displayed text are the same number.
	 */
	private static String tel(String number) {
		return "<telephone><telephoneValue>" + number + "</telephoneValue><telephoneToDisplay>" + number
				+ "</telephoneToDisplay></telephone>";
	}

	/**
	 * Builds a review property with average 2.4 and a rate URL. A single review element is
	 * included only when the count is above zero, while the total still carries the count.
	 */
	private static String review(int count) {
		return "<property><type>REVIEW</type><ratingAndReview><totalReviews>" + count + "</totalReviews><averageRating>2.4"
				+ "</averageRating><mobileRatingUrl>https://rate.example.at</mobileRatingUrl><reviews>"
				+ (count > 0 ? "<review><author>X</author><date>2026-01-01</date><rating>2</rating><text>t</text></review>" : "")
				+ "</reviews></ratingAndReview></property>";
	}

	@Test
	public void rowsKeepTheirOrderWithoutTheFirstPhoneAndNeedCoordinatesAndReviews() throws Exception {
		// The parsed response is put into the application as white pages, and the bundle opens
		// position 0 as if picked from the list.
		app.setPagesResponse(PagesTypes.WHITE_PAGES, new XMLDataParser().parse(RULES, PagesResponse.class));
		app.setCurrentPageType(PagesTypes.WHITE_PAGES);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class)
				.putExtras(DetailsFragmentViewPager.createBundle(PagesTypes.WHITE_PAGES, DetailsFragmentViewPager.FromPage.LIST, 0)))
				.setup().get();
		View page = page(details);
		// Item a: the telephones list loses its first entry, 1, and shows 2. Then come mobile 3,
		// the email and fax 4.
		assertEquals(Arrays.asList("2 Bewertungen", "Bewerten", "Karte & Route", "2", "3", "a@b.at", "4"), rows(page));
		// An average of 2.4 is expected to show the two-star drawable.
		assertEquals(R.drawable.rating_stars_2, shadowOf(((ImageView) row(page, "2 Bewertungen")
				.findViewById(R.id.YDPropertyImageRating)).getDrawable()).getCreatedFromResId());

		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		pager.setCurrentItem(1, false);
		// latitude 0: no map row; no reviews: only the rate row; no landline: the first mobile is left out
		assertEquals(Arrays.asList("Bewerten", "5"), rows(page(details)));
		pager.setCurrentItem(2, false);
		// Item c has no contact, no reviews and longitude 0, so no row remains.
		assertEquals(Arrays.asList(), rows(page(details)));
	}

	/** From the map to the lists, then the details of the first row. */
	private static DetailsActivity firstListEntry(MapActivity map) {
		map.findViewById(R.id.header_switch).performClick();
		PagesTabActivity tabs = Robolectric.buildActivity(PagesTabActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		idle();
		((ListView) tabs.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// The intent recorded by the tabs activity is replayed to build the details.
		return Robolectric.buildActivity(DetailsActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
	}

	private static void assertStarts(Activity activity, View row, String action, String uri) {
		// assertTrue fails here when the row has no click listener, before any intent is read.
		assertTrue(row.performClick());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(uri, started.getData().toString());
	}

	private static ViewGroup expand(View page, View block) {
		// The block's collapsible content uses the android.R.id.content id inside the block.
		ViewGroup content = (ViewGroup) block.findViewById(android.R.id.content);
		assertEquals(View.GONE, content.getVisibility());
		block.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		layout(page);
		return content;
	}

	/**
	 * The pager keeps neighbouring pages as children too, so only the child whose left edge equals
	 * the scroll offset is the shown page. Laying the pager out first gives its children those
	 * positions.
	 */
	private static View page(Activity details) {
		idle();
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		layout(pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		// Reached when no child lines up with the scroll offset, as can happen before the pager is
		// laid out.
		throw new AssertionError("no page shown");
	}

	/**
	 * Measures and lays out at a fixed 480x800 so that views get real positions, then idles to run
	 * posted work.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		idle();
	}

	/**
	 * Most rows keep their text in YDPropertyName, while the rating row uses YDPropertyNameRating.
	 * A row with neither gives null.
	 */
	private static TextView name(View row) {
		View name = row.findViewById(R.id.YDPropertyName);
		return (TextView) (name != null ? name : row.findViewById(R.id.YDPropertyNameRating));
	}

	/**
	 * Collects row names in display order, skipping children that have no name view.
	 */
	private static List<String> rows(View page) {
		List<String> texts = new ArrayList<>();
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.details_property_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name(rows.getChildAt(i)) != null) {
				texts.add(name(rows.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	private static View row(View page, String text) {
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.details_property_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name(row) != null && text.equals(name(row).getText().toString())) {
				return row;
			}
		}
		// The error lists every row name, to show what the page held.
		throw new AssertionError("no row " + text + " in " + rows(page));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each pushed map contributes its "event" value. String.valueOf turns a missing one into
	 * "null", so pushes without an event cannot match.
	 */
	private List<String> events() {
		List<String> events = new ArrayList<>();
		for (Map<String, Object> pushed : TagManager.getInstance(app).getDataLayer().getPushed()) {
			events.add(String.valueOf(pushed.get("event")));
		}
		return events;
	}

	/** The overlays' holders of the given type, markers in their number order. */
	private static List<Object> tags(MapActivity map, Class<?> type) {
		MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
		List<Object> tags = new ArrayList<>();
		for (Overlay overlay : fragment.getMapBridge().getOverlays()) {
			// Only SimpleOverlay tags of the wanted type are kept, in the order the overlays are
			// listed.
			if (overlay instanceof SimpleOverlay && type.isInstance(((SimpleOverlay) overlay).getTag())) {
				tags.add(((SimpleOverlay) overlay).getTag());
			}
		}
		return tags;
	}

	/** Points the app at the search service stand-in. */
	public static void startSearchService() throws Exception {
		// SearchService.start() supplies the port of the running service.
		setHost("127.0.0.1:" + SearchService.start());
	}

	/** ThreadPoolService keeps the first service it made, so that is dropped. */
	private static void setHost(String hostAndPort) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RensavelRestProxy.HOST_PREFERENCE, hostAndPort).commit();
		// Reads the private static holder by reflection and clears its AtomicReference, so the
		// next request builds a service from the new preference.
		Field holder = ThreadPoolService.class.getDeclaredField("mRestServiceHolder");
		holder.setAccessible(true);
		((AtomicReference<?>) holder.get(null)).set(null);
	}

	/**
	 * Opens the search bar from the header, fills both fields and runs the queued requests. It
	 * returns the same activity so calls can be chained.
	 */
	public static <A extends BaseActivity> A search(A activity, String what, String where) {
		activity.findViewById(R.id.header_search).performClick();
		idle();
		((EditText) activity.findViewById(R.id.search_what)).setText(what);
		((EditText) activity.findViewById(R.id.search_where)).setText(where);
		activity.findViewById(R.id.search_button).performClick();
		runRequests();
		return activity;
	}

	/** Runs the requests handed to ThreadPoolService on the main thread, where Robolectric answers them. */
	private static void runRequests() {
		// A fresh MainThreadService is created on each call.
		MainThreadService service = Robolectric.buildService(MainThreadService.class).create().get();
		Intent request;
		// Robolectric records startService calls instead of running them. Each one is handed to
		// the service, then the looper idles. Since that can queue further requests, the loop
		// drains until none remain.
		while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.handle(request);
			idle();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/**
	 * Exposes onHandleIntent through a package-visible method, so requests run synchronously on
	 * the test thread.
	 */
	public static class MainThreadService extends ThreadPoolService {
		void handle(Intent request) {
			onHandleIntent(request);
		}
	}

	private static void idle() {
		// Advancing the main looper's clock by 50 ms also runs tasks posted with short delays, not
		// only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}

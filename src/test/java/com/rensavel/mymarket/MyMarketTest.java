/*
 * Drives the cart screens end to end against the seeded EDSP service. Each test opens the cart
 * from the map header, acts on its views and then reads the rendered texts, dialogs, started
 * intents and pushed analytics events. Background tasks run only inside settle(), so every click
 * that loads or changes data is followed by settle() before any assertion. Two tests supply their
 * own backend, a local HTTP server or the search service, and the last three call a task or the
 * client directly.
 */
package com.rensavel.mymarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItems;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrder;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrders;

import com.rensavel.activities.DetailsActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.fragments.SearchBarFragment;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.mymarket.activities.ConfirmationCartFragment;
import com.rensavel.mymarket.activities.ConversationFragment;
import com.rensavel.mymarket.model.RoundImage;
import com.rensavel.mymarket.service.JsonMapper;
import com.rensavel.mymarket.service.MyMarketClientImpl;
import com.rensavel.mymarket.task.AddItemTask;
import com.rensavel.mymarket.task.LoadImageTask;

import searchservice.SearchService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MyMarketTest extends MyMarketTestBase {

	/**
	 * Kept so that a test can pause and resume the map after leaving it.
	 */
	private ActivityController<MapActivity> start;

	/** Starts the app, waits for the header's cart count and opens the cart from it. */
	private MyMarketActivity openCart(String sessionId, String expectedCount) {
		// The session id is written before the map starts, so both the header and the cart read
		// it.
		useSession(sessionId);
		start = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = start.get();
		settle();
		if (expectedCount != null) {
			// The header count sums article quantities; the seeded session gives 4, that is 3 at
			// one merchant and 1 at the other.
			assertEquals(expectedCount, texts(map.getWindow().getDecorView(), com.rensavel.R.id.header_cart_count).get(0));
		}
		map.findViewById(com.rensavel.R.id.header_cart).performClick();
		// Clicking the header only records the intent, and the cart activity is then built from it
		// by hand.
		Intent intent = shadowOf(map).getNextStartedActivity();
		MyMarketActivity cart = Robolectric.buildActivity(MyMarketActivity.class, intent).setup().get();
		settle();
		return cart;
	}

	private static View root(MyMarketActivity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void cartWithTwoMerchantsShowsGroupsItemsFootersAndTotals() {
		MyMarketActivity cart = openCart(SESSION, "4");
		// texts() walks the view tree in order, so each list follows the on-screen order of the
		// rows.
		assertEquals(Arrays.asList("Tischlerei Holzer GmbH", "Möbeltischlerei Lechner"), texts(root(cart), R.id.cartMerchantNameText));
		assertEquals(Arrays.asList("Schneidebrett Eiche", "Kochlöffel 3er Set", "Hocker Zirbe"), texts(root(cart), R.id.productName));
		// The second row is 2 × 12,50 = 25,00, and 49,90 + 25,00 gives the first group's 74,90
		// footer.
		assertEquals(Arrays.asList("49,90 €", "25,00 €", "24,00 €"), texts(root(cart), R.id.cartItemPrice));
		// Article counts sum the quantities: 1 + 2 in the first group and 1 in the second, which
		// makes 4 overall.
		assertEquals(Arrays.asList("3", "1"), texts(root(cart), R.id.cartMerchantTotalArticle));
		assertEquals(Arrays.asList("74,90 €", "24,00 €"), texts(root(cart), R.id.cartMerchantTotalPrice));
		assertEquals("(4 Artikel):", texts(root(cart), R.id.cartTotalArticleCountText).get(0));
		assertEquals("98,90 €", texts(root(cart), R.id.cartTotalPriceText).get(0));
		assertEquals("Hersteller Holzer - Farbe natur - Größe 40x25 cm - Art.-Nr. HO-4011", texts(root(cart), R.id.productDescription).get(0));
		ImageView picture = (ImageView) views(root(cart), R.id.productPicture).get(0);
		// The product picture is loaded during settle(), and its drawable is 48 pixels wide.
		assertEquals(48, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void quantityChangeSendsUpdateAndReloadsTotals() {
		MyMarketActivity cart = openCart(SESSION, null);
		Spinner socks = (Spinner) views(root(cart), R.id.cartItemQuantity).get(1);
		// Position 4 stands for quantity 5: the row becomes 5 × 12,50 = 62,50, the group holds 1 +
		// 5 = 6 articles, and the cart comes to 49,90 + 62,50 + 24,00 = 136,40 for 7 articles.
		socks.setSelection(4);
		settle();
		assertEquals(Arrays.asList("49,90 €", "62,50 €", "24,00 €"), texts(root(cart), R.id.cartItemPrice));
		assertEquals(Arrays.asList("6", "1"), texts(root(cart), R.id.cartMerchantTotalArticle));
		assertEquals("(7 Artikel):", texts(root(cart), R.id.cartTotalArticleCountText).get(0));
		assertEquals("136,40 €", texts(root(cart), R.id.cartTotalPriceText).get(0));
	}

	@Test
	public void deletingAnItemAsksFirstThenReloadsWithoutIt() {
		MyMarketActivity cart = openCart(SESSION, null);
		// Removes the third row, which is the only item of the second merchant.
		views(root(cart), R.id.removeProductLink).get(2).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie Hocker Zirbe aus dem Warenkorb entfernen?",
				shadowOf(question).getMessage().toString());
		// Settling before the answer shows that nothing is deleted while the question is open.
		settle();
		assertEquals(3, texts(root(cart), R.id.productName).size());

		// Confirming deletes the item and reloads the cart, leaving the first merchant's two items
		// and its 74,90 as the cart total.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Schneidebrett Eiche", "Kochlöffel 3er Set"), texts(root(cart), R.id.productName));
		assertEquals("74,90 €", texts(root(cart), R.id.cartTotalPriceText).get(0));
		// The removal is also pushed as an ecommerce event that names product P-3.
		Map<?, ?> ecommerce = (Map<?, ?>) lastPushed("ec_deletefromcart").get("ecommerce");
		List<?> products = (List<?>) ((Map<?, ?>) ecommerce.get("remove")).get("products");
		assertEquals("P-3", ((Map<?, ?>) products.get(0)).get("ID"));
	}

	@Test
	public void reserveOpensConfirmationAndTheMerchantMenuLeadsToTheConversation() {
		MyMarketActivity cart = openCart(SESSION, "4");
		// Reserving empties the cart and puts the confirmation fragment into the main container.
		cart.findViewById(R.id.reservierenButton).performClick();
		settle();
		// back on the map, the emptied cart shows no count
		start.pause().resume();
		settle();
		assertTrue(!start.get().findViewById(com.rensavel.R.id.header_cart_count).isShown());
		// The reservation event label joins one <YP:id> entry per merchant, separated by commas.
		assertEquals("<YP:M-100>,<YP:M-200>", lastPushed("genericEvent").get("Label").toString());
		assertTrue(cart.getSupportFragmentManager().findFragmentById(R.id.mymarket_main_container) instanceof ConfirmationCartFragment);
		// Each merchant gets its own reservation number, and the totals stay as they were in the
		// cart.
		assertEquals(Arrays.asList("Reservierungsnummer: O-2001", "Reservierungsnummer: O-2002"),
				texts(root(cart), R.id.cartMerchantReservationNo));
		assertEquals(Arrays.asList("74,90 €", "24,00 €"), texts(root(cart), R.id.cartMerchantTotalPrice));

		// The per-merchant menu is a dialog, and its terms link starts a view intent for the
		// merchant's terms page.
		views(root(cart), R.id.merchantMenuMore).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.agbsLink).performClick();
		Intent terms = shadowOf(cart).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("https://holzer.example.at/agb", terms.getDataString());

		// A fresh menu is opened to reach the send-message link.
		views(root(cart), R.id.merchantMenuMore).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sendMessageLink).performClick();
		// The conversation fragment takes over the container, titled with the merchant's name and
		// showing the empty-conversation view until a message exists.
		settle();
		assertTrue(cart.getSupportFragmentManager().findFragmentById(R.id.mymarket_main_container) instanceof ConversationFragment);
		assertEquals("Tischlerei Holzer GmbH", texts(root(cart), R.id.textView).get(0));
		assertTrue(cart.findViewById(R.id.emptyConversation).isShown());

		((EditText) cart.findViewById(R.id.sendMessageText)).setText("Wann kann ich abholen?");
		// Sending lists the message and pushes an event labelled with this merchant only.
		cart.findViewById(R.id.sendMessageButton).performClick();
		settle();
		assertEquals(Arrays.asList("Wann kann ich abholen?"), texts(root(cart), R.id.messageText));
		assertEquals("<YP:M-100>", lastPushed("genericEvent").get("Label").toString());
	}

	@Test
	public void merchantMenuOpensTheCompanyPage() throws Exception {
		// Points the REST host preference at a newly started search service on localhost, so the
		// details screen loads the company from it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RensavelRestProxy.HOST_PREFERENCE, "127.0.0.1:" + SearchService.start()).commit();
		MyMarketActivity cart = openCart(SESSION, null);
		views(root(cart), R.id.merchantMenuMore).get(0).performClick();
		// Before any reservation, the menu hides the send-message link.
		assertTrue(!ShadowDialog.getLatestDialog().findViewById(R.id.sendMessageLink).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.companyLink).performClick();
		settle();
		// The company link starts DetailsActivity, built here from the recorded intent, which
		// shows the merchant's name as its title.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		settle();
		assertEquals(Arrays.asList("Tischlerei Holzer GmbH"), texts(details.getWindow().getDecorView(), com.rensavel.R.id.title));
	}

	@Test
	public void emptyCartShowsTheTextAndTheSearchButton() {
		// The seeded data gives S-NEW no cart content, so the empty text shows and the merchant
		// list stays hidden.
		MyMarketActivity cart = openCart("S-NEW", null);
		assertTrue(cart.findViewById(R.id.emptyCartText).isShown());
		assertTrue(!cart.findViewById(R.id.cartMerchantsListView).isShown());
		cart.findViewById(R.id.openSearchBarButton).performClick();
		// The search button leads back to the map with the search bar fragment open.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		settle();
		assertTrue(map.getSupportFragmentManager().findFragmentByTag(SearchBarFragment.TAG) != null);
	}

	@Test
	public void cartWithoutAMerchantListShowsTheEmptyCart() throws Exception {
		// Binds to the loopback address on port 0, so the system picks a free port, which is read
		// back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The cart answer has an id but a null cartItems field.
				byte[] cart = "{\"cart\":{\"id\":\"S-X\",\"cartItems\":null}}".getBytes();
				// The declared length is the byte count of the body.
				exchange.sendResponseHeaders(200, cart.length);
				exchange.getResponseBody().write(cart);
				exchange.close();
			}
		});
		server.start();
		// Overrides, for this test only, the EDSP base URL that MyMarketTestBase set; the activity
		// is built with no session and no intent.
		System.setProperty("edsp.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		MyMarketActivity cart = Robolectric.buildActivity(MyMarketActivity.class).setup().get();
		settle();
		// The server stops only after settle(), once the cart request has been answered.
		server.stop(0);
		// A null merchant list is shown the same way as an empty cart.
		assertTrue(cart.findViewById(R.id.emptyCartText).isShown());
	}

	@Test
	public void addItemTaskAddsItems() throws Exception {
		// Adds three more of P-2 for merchant M-100 and one new P-8 for M-200.
		EDSPCartItems items = new JsonMapper<EDSPCartItems>().readValue("{\"cartItems\":{\"items\":[{\"id\":\"P-2\","
				+ "\"merchant\":\"M-100\",\"price\":12.50,\"quantity\":3},{\"id\":\"P-8\",\"merchant\":\"M-200\","
				+ "\"name\":\"Regal Zirbe\",\"price\":7.90,\"quantity\":1}]}}", EDSPCartItems.class);
		// The task's work waits on the paused executor and runs during settle().
		new AddItemTask(SESSION, items).execute();
		settle();
		// The header then counts 4 + 3 + 1 = 8: M-100 grows from 3 to 6 articles, M-200 grows from
		// 1 to 2, and P-8 appears as a fourth row.
		MyMarketActivity cart = openCart(SESSION, "8");
		assertEquals(Arrays.asList("6", "2"), texts(root(cart), R.id.cartMerchantTotalArticle));
		assertEquals("Regal Zirbe", texts(root(cart), R.id.productName).get(3));
	}

	@Test
	public void loadImageTaskShowsARoundImage() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The image URL comes from the service URL with rest/mymarket/ replaced by
		// images/lamp.png, and true asks for a round image.
		new LoadImageTask(view, true).execute(service.url().replace("rest/mymarket/", "images/lamp.png"));
		settle();
		assertTrue(view.getDrawable() instanceof RoundImage);
		assertEquals(48, view.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void clientReadsFiltersAndChangesOrders() {
		MyMarketClientImpl client = new MyMarketClientImpl();
		// Only O-1002 is cancelled, so two orders match PENDING or DONE; with the highest ids
		// listed first, offset 1 skips O-1003 and leaves O-1001.
		EDSPMyMarketOrders page = client.getOrders(SESSION, Arrays.asList(EDSPCartItem.State.PENDING, EDSPCartItem.State.DONE), 1, 5);
		assertEquals(2, page.getTotalCount());
		assertEquals("O-1001", page.getOrders().get(0).getId());

		// The message is added after the order's two earlier messages, hence index 2 below.
		client.sendMessage(SESSION, "O-1002", "Danke!");
		// Cancelling P-1, the order's first item, leaves a total price of zero.
		client.cancelItem(SESSION, "O-1002", "P-1");
		EDSPMyMarketOrder order = client.getOrder(SESSION, "O-1002");
		assertEquals("Danke!", order.getMessages().get(2).getText());
		assertEquals(EDSPCartItem.State.CANCELED, order.getItems().get(0).getState());
		assertEquals(0, order.getTotalPrice().signum());
	}
}

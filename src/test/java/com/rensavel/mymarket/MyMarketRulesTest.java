/*
 * Checks the market client's cart and order rules, the JSON root-name mapping, the price and URL
 * helpers and one analytics label, each run against the EDSP service that MyMarketTestBase seeds
 * before every test. Only the last test needs an activity; the others call the client and the
 * utilities with no screen at all.
 */
package com.rensavel.mymarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import at.rensavel.edsp.mymarket.api.model.EDSPCart;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItems;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrders;

import com.rensavel.mymarket.service.JsonMapper;
import com.rensavel.mymarket.service.MyMarketClientImpl;
import com.rensavel.mymarket.utils.AnalyticsUtil;
import com.rensavel.mymarket.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMarketRulesTest extends MyMarketTestBase {

	@Test
	public void cartTotalsFollowQuantityChangesAndDeletions() {
		MyMarketClientImpl client = new MyMarketClientImpl();
		// Takes the second item of the first merchant group from a fresh read of the cart, so the
		// update below sends a changed copy of the server's own data.
		EDSPCartItem socks = client.getCart(SESSION).getCartItems().get(0).getItems().get(1);
		socks.setQuantity(4);
		client.updateItem(SESSION, socks);
		// With P-1 gone and the quantity at 4, this item is all that is left in the first group: 4
		// × 12,50 gives that group's 50, the other group's 24 brings the cart to 74, and 4 + 1
		// gives 5 articles.
		client.deleteItem(SESSION, "M-100", "P-1");
		EDSPCart cart = client.getCart(SESSION);
		assertEquals(0, new BigDecimal("50").compareTo(cart.getCartItems().get(0).getTotalPrice()));
		assertEquals(4, cart.getCartItems().get(0).getQuantity());
		assertEquals(0, new BigDecimal("74").compareTo(cart.getTotalPrice()));
		assertEquals(Integer.valueOf(5), client.getItemCount(SESSION));
		// Deleting P-1 under merchant M-200 is expected to return an empty string.
		assertEquals("", client.deleteItem(SESSION, "M-200", "P-1"));
	}

	@Test
	public void ordersAreFilteredByStateAndPaged() {
		MyMarketClientImpl client = new MyMarketClientImpl();
		// A null state list applies no filter, so all three orders count, and the first page of
		// two lists the highest ids first.
		EDSPMyMarketOrders all = client.getOrders(SESSION, null, 0, 2);
		assertEquals(3, all.getTotalCount());
		assertEquals(Arrays.asList("O-1003", "O-1002"), Arrays.asList(all.getOrders().get(0).getId(), all.getOrders().get(1).getId()));
		// Only O-1002 is in the cancelled state, so the count drops to one.
		EDSPMyMarketOrders cancelled = client.getOrders(SESSION, Collections.singletonList(EDSPCartItem.State.CANCELED), 0, 10);
		assertEquals(1, cancelled.getTotalCount());
		assertEquals("O-1002", cancelled.getOrders().get(0).getId());
		// An offset of 3 with an empty state list is expected to give an empty page.
		assertEquals(0, client.getOrders(SESSION, Collections.<EDSPCartItem.State>emptyList(), 3, 10).getOrders().size());
	}

	@Test
	public void jsonMapperWrapsAndUnwrapsTheRootName() throws Exception {
		// Reading needs the payload wrapped in a root key, here cartItems, and unwraps it to the
		// item list.
		EDSPCartItems items = new JsonMapper<EDSPCartItems>().readValue("{\"cartItems\":{\"items\":[{\"id\":\"P-1\",\"quantity\":2}]}}", EDSPCartItems.class);
		assertEquals(2, items.getItems().get(0).getQuantity());
		assertTrue(JsonMapper.MAPPER.writeValueAsString(items).startsWith("{\"cartItems\":{\"items\":[{"));
		// A payload without the root key, or with an unknown property, reads as null instead of
		// throwing.
		assertNull(new JsonMapper<EDSPCartItems>().readValue("{\"items\":[]}", EDSPCartItems.class));
		assertNull(new JsonMapper<EDSPCartItems>().readValue("{\"cartItems\":{\"unknown\":1}}", EDSPCartItems.class));
		// For Integer the expected root key is the class name itself.
		assertEquals(Integer.valueOf(7), new JsonMapper<Integer>().readValue("{\"Integer\":7}", Integer.class));
	}

	@Test
	public void pricesAreFormattedTheGermanWay() {
		// Dots group the thousands, a comma separates the decimals, and there are always two
		// decimals.
		assertEquals("1.234,50", CommonUtil.formatPrice(new BigDecimal("1234.5")));
		// At least two integer digits are kept, so 5 becomes 05,00, and null formats like zero.
		assertEquals("05,00", CommonUtil.formatPrice(new BigDecimal("5")));
		assertEquals("00,00", CommonUtil.formatPrice(null));
	}

	@Test
	public void cryptedSidIsTheSixthPartOfTheUrl() {
		// Splitting on slashes gives https:, an empty part, the host, firmen and wien, and then
		// the SID at index 5.
		assertEquals("SID100", CommonUtil.getCryptedSidFromUrl("https://www.example.com/firmen/wien/SID100/sportshop-huber"));
		// This URL ends after its fifth part, so no SID is found and the result is null.
		assertNull(CommonUtil.getCryptedSidFromUrl("https://www.example.com/firmen/wien"));
	}

	@Test
	public void analyticsLabelOfNoSidsIsEmpty() {
		// The activity is built without setup, so none of its lifecycle methods run; the analytics
		// call only takes it as an argument.
		Activity activity = Robolectric.buildActivity(MyMarketActivity.class).get();
		AnalyticsUtil.clickMyReservations(activity, Collections.<String>emptyList());
		assertEquals("", lastPushed("genericEvent").get("Label").toString());
	}
}

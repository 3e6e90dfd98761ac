/*
 * Builds map-shaped analytics events for cart and reservation actions and hands them to the
 * application's analyticsPushData. The four click events go through sendClickEvent, which fills a
 * fixed category, the action, a label made from the sids, the stored account value and a
 * description. Cart additions and removals build an ec event whose ecommerce part comes from
 * getEcommerceObject. Every public method ends in pushData, which needs the activity's application
 * to be a LibraryApplication.
 */
package com.rensavel.mymarket.utils;

import android.app.Activity;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItems;

import com.rensavel.mymarket.model.LibraryApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsUtil {

	public static final String ECOMMERCE = "ecommerce";

	public static final String CURRENCY_CODE = "currencyCode";

	public static final String EUR = "EUR";

	public static final String EVENT = "event";

	public static final String KATEGORIE = "Kategorie";

	public static final String AKTION = "Aktion";

	public static final String LABEL = "Label";

	public static final String WERT = "Wert";

	public static final String NON_INTERACTION = "noninteraction";

	public static final String BESCHREIBUNG = "Beschreibung";

	public static final String USER_ID = "UserID";

	public static final String SID = "SID";

	private static final void pushData(Activity activity,
			Map<String, Object> dataLayer) {
		// The cast throws ClassCastException if the application is of another type.
		LibraryApplication app = (LibraryApplication) activity.getApplication();
		app.analyticsPushData(activity, dataLayer);
	}

	private static final void sendClickEvent(Activity activity,
			List<String> sids, String action, String description) {
		Map<String, Object> dataLayer = new HashMap<String, Object>();
		dataLayer.put(EVENT, "genericEvent");
		dataLayer.put(KATEGORIE, "Reservierung");
		dataLayer.put(AKTION, action);
		// The separator starts empty so only entries after the first get a comma: sids ["a","b"]
		// give <YP:a>,<YP:b>, and an empty list gives an empty label.
		String separation = "";
		StringBuilder label = new StringBuilder();
		for (String sid : sids) {
			label.append(separation).append("<YP:").append(sid).append(">");
			separation = ",";
		}
		dataLayer.put(LABEL, label);
		// The value comes from the stored account key and is null when none has been saved.
		dataLayer.put(WERT,
				SessionUtil.readSessionInfo(SessionUtil.ACCOUNT_KEY, activity));
		dataLayer.put(NON_INTERACTION, 0);
		dataLayer.put(BESCHREIBUNG, description);
		pushData(activity, dataLayer);
	}

	public static final void reserveCart(Activity activity, List<String> sids) {
		sendClickEvent(activity, sids, "Reservierungsanfrage",
				"Klick auf den \"Jetzt anfragen\" Button");
	}

	public static final void clickMyReservations(Activity activity,
			List<String> sids) {
		sendClickEvent(activity, sids, "Meine Reservierungen Button klick",
				"Klick auf den \"Meine Reservierungen\" Button");
	}

	public static final void sendMessage(Activity activity, String sid) {
		// A single sid becomes a one-element list, so the label is just <YP:sid>.
		sendClickEvent(activity, Arrays.asList(sid), "Nachricht senden",
				"Abesenden einer Nachricht an den Händler");
	}

	public static final void cancelReservation(Activity activity, String sid) {
		sendClickEvent(activity, Arrays.asList(sid), "Stornierung",
				"Klick auf den \"Stornieren\" Link");
	}

	public static final void addToCart(Activity activity, String sid,
			EDSPCartItems cartItems) {
		Map<String, Object> dataLayer = new HashMap<String, Object>();
		dataLayer.put(EVENT, "ec_addtocart");
		dataLayer.put(USER_ID,
				SessionUtil.readSessionInfo(SessionUtil.ACCOUNT_KEY,
						activity));
		dataLayer.put(SID, sid);
		Map<String, Object> ecommerce = getEcommerceObject(cartItems, "add");
		dataLayer.put(ECOMMERCE, ecommerce);
		pushData(activity, dataLayer);
	}

	public static final void removeFromCart(Activity activity,
			EDSPCartItem cartItem) {
		Map<String, Object> dataLayer = new HashMap<String, Object>();
		dataLayer.put(EVENT, "ec_deletefromcart");
		dataLayer.put(USER_ID,
				SessionUtil.readSessionInfo(SessionUtil.ACCOUNT_KEY,
						activity));
		// The item's merchant is used as the sid.
		dataLayer.put(SID, cartItem.getMerchant());
		// The single item is wrapped in a new item collection so that getEcommerceObject can
		// handle it like a whole cart.
		EDSPCartItems cartItems = new EDSPCartItems();
		cartItems.getItems().add(cartItem);
		Map<String, Object> ecommerce = getEcommerceObject(cartItems, "remove");
		dataLayer.put(ECOMMERCE, ecommerce);
		pushData(activity, dataLayer);
	}

	/**
	 * Produces {currencyCode: EUR, <action>: {products: [...]}}, with one product map per item in
	 * the given order. For example, action "add" with two items puts two entries in the products
	 * list under the add key.
	 */
	private static final Map<String, Object> getEcommerceObject(
			EDSPCartItems cartItems, String action) {
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (EDSPCartItem cartItem : cartItems.getItems()) {
			Map<String, Object> product = new HashMap<String, Object>();
			product.put("Name", cartItem.getName());
			product.put("ID", cartItem.getId());
			product.put("Price", cartItem.getPrice());
			product.put("Brand", cartItem.getBrand());
			product.put("Category", cartItem.getCategoryName());
			// Variant is always sent as an empty string.
			product.put("Variant", "");
			product.put("Quantity", cartItem.getQuantity());
			products.add(product);
		}
		Map<String, Object> ecommerce = new HashMap<String, Object>();
		ecommerce.put(CURRENCY_CODE, EUR);
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("products", products);
		ecommerce.put(action, actionMap);
		return ecommerce;
	}
}

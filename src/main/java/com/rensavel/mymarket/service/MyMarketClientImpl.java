/*
 * Builds REST URLs for carts and user orders under a base URL, sends them through one HttpClient,
 * and turns JSON replies into model objects with the shared JsonMapper.MAPPER, so root wrapping
 * applies in both directions. Each URL is the base string joined directly to its path parts, so
 * the base must end with a slash, as the default does. Methods returning model objects give null
 * when the reply fails to parse, while methods returning String pass the raw response body
 * through.
 */
package com.rensavel.mymarket.service;

import android.util.Log;

import at.rensavel.edsp.mymarket.api.model.EDSPCart;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItems;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrder;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrders;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketReservationResult;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMarketClientImpl {

    private final static String TAG = MyMarketClientImpl.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private final HttpClient httpClient;
    private final String edspUrl;

    public MyMarketClientImpl(
            final String edspUrl,
            final String edspUser,
            final String edspPassword) {
        this.httpClient = new HttpClient(edspUser, edspPassword);
        this.edspUrl = edspUrl;
    }
    
    public MyMarketClientImpl() {
    	// The base URL comes from the system property edsp.url, with a local address used when it
    	// is unset.
    	this(System.getProperty("edsp.url", "http://127.0.0.1:8091/rest/mymarket/"), "YOUR_AUTH_NAME", "YOUR_AUTH_PASSWORD");
    }

    public Integer getItemCount(final String sessionId) {
        final String url = this.edspUrl + "carts/" + sessionId + "/items/count";
        final Map<String, String> headerParams = new HashMap<String, String>();
        final String jsonResponse = this.httpClient.get(url, headerParams);
        // A reply that doesn't parse as an Integer yields null rather than a count.
        final Integer itemCount = getObjectFromJson(jsonResponse, Integer.class);

        return itemCount;
    }
    
    public EDSPMyMarketOrders getOrders(final String sessionId, final List<EDSPCartItem.State> filterStates, final int startIndex, final int maxResults) {
        // Example: startIndex 0, maxResults 20 and states X and Y give
        // "…users/s1/orders?startIndex=0&maxResults=20&state=X&state=Y". Each state is appended
        // through its toString, repeating the parameter once per state.
        final StringBuilder url = new StringBuilder(this.edspUrl)
        		.append("users/")
        		.append(sessionId)
        		.append("/orders")
        		.append("?startIndex=" + startIndex)
        		.append("&maxResults=" + maxResults);
        		
        // A null or empty filter list adds no state parameter at all.
        if (filterStates != null && !filterStates.isEmpty()) {
        	for (final EDSPCartItem.State filterState : filterStates) {
        		url.append("&state=" + filterState);
        	}
        }
        
        final String jsonResponse = this.httpClient.get(url.toString(), new HashMap<String,String>());
        return getObjectFromJson(jsonResponse, EDSPMyMarketOrders.class);
    }
    
    public EDSPMyMarketOrder getOrder(final String sessionId, final String orderId) {
        final StringBuilder url = new StringBuilder(this.edspUrl)
        		.append("users/")
        		.append(sessionId)
        		.append("/orders/")
        		.append(orderId);
        		
        final String jsonResponse = this.httpClient.get(url.toString(), new HashMap<String,String>());
        return getObjectFromJson(jsonResponse, EDSPMyMarketOrder.class);
    }
 

    public EDSPCart getCart(final String sessionId) {
        final String url = this.edspUrl + "carts/" + sessionId;
        final Map<String, String> headerParams = new HashMap<String, String>();
        final String jsonResponse = this.httpClient.get(url, headerParams);
        final EDSPCart cart = getObjectFromJson(jsonResponse, EDSPCart.class);
        return cart;
    }

    public String addItems(final String sessionId, final EDSPCartItems edspCartItems) {
        final String url = this.edspUrl + "carts/" + sessionId + "/items";
        final Map<String, String> headerParams = new HashMap<String, String>();
        // Serialized through MAPPER, so the body carries the root wrapper the server side expects.
        final String itemsString = getJsonStringFromObject(edspCartItems);

        return this.httpClient.post(url, headerParams, itemsString);
    }

    public String updateItem(final String sessionId, final EDSPCartItem edspCartItem) {
        // The item's own id forms the last path segment, so the item must already carry its id.
        final String url = this.edspUrl + "carts/" + sessionId + "/items/" + edspCartItem.getId();
        final Map<String, String> headerParams = new HashMap<String, String>();
        final String itemsString = getJsonStringFromObject(edspCartItem);

        return this.httpClient.put(url, headerParams, itemsString);
    }

    public String sendMessage(final String sessionId, final String orderId, final String text) {
        final StringBuilder url = new StringBuilder(edspUrl)
	        .append("users/")
	        .append(sessionId)
	        .append("/orders/")
	        .append(orderId)
	        .append("/message/");
        final Map<String, String> headerParams = new HashMap<String, String>();

        // The text is sent as the raw body without passing through the mapper.
        return this.httpClient.put(url.toString(), headerParams, text);
    }
    
    public EDSPMyMarketReservationResult reserveCart(final String sessionId) {
    	final String url = this.edspUrl + "carts/" + sessionId + "/reserve";
    	final Map<String, String> headerParams = new HashMap<String, String>();

        // Reserving posts an empty body, and the reply is parsed as a reservation result.
        final String jsonResponse = this.httpClient.post(url, headerParams, "");
        return getObjectFromJson(jsonResponse, EDSPMyMarketReservationResult.class);
    }

    public String deleteItem(final String sessionId, final String merchantId, final String itemId) {
    	String result = null;
        try {
	        final String url = this.edspUrl + "carts/" + sessionId + "/merchants/" + merchantId + "/items/" + itemId;
	        final Map<String, String> headerParams = new HashMap<String, String>();
	        // HttpClient.delete already logs IOExceptions and returns an empty string, so this
	        // catch only sees runtime exceptions, which leave the result null.
	        result = this.httpClient.delete(url);
        } catch (Exception ex) {
        	Log.e(TAG, "error during json-parsing", ex);
        }
        return result;
    }
    
    public String cancelItem(final String sessionId, final String orderId, final String itemId) {
    	String result = null;
        try {
	        // Cancelling is a PUT with an empty body to the item's cancel path under the order.
	        final String url = this.edspUrl + "users/" + sessionId + "/orders/" + orderId + "/items/" + itemId + "/cancel";
	        final Map<String, String> headerParams = new HashMap<String, String>();
	        result = this.httpClient.put(url, headerParams, "");
        } catch (Exception ex) {
        	Log.e(TAG, "error during json-parsing", ex);
        }
        return result;
    }

    /**
     * Returns the value of the class's JsonRootName annotation, or null when the class has none.
     */
    private static final String getRootElement(final Class requestObjectClass) {
        String rootElement = null;
        if (requestObjectClass.isAnnotationPresent(JsonRootName.class)) {
            final JsonRootName jsonRootName = (JsonRootName) requestObjectClass.getAnnotation(JsonRootName.class);
            rootElement = jsonRootName.value();
        }

        return rootElement;
    }

    private String getJsonStringFromObject(final Object postObject) {
        String objectString = null;
        try {
            // The result is root-wrapped as configured in JsonMapper, and a serialization error
            // yields null.
            objectString = JsonMapper.MAPPER.writeValueAsString(postObject);
        } catch (final JsonProcessingException e) {
            Log.e(TAG, e.getMessage());
        }
        return objectString;
    }

    private <T> T getObjectFromJson(final String json, final Class<T> objectClass) {
        T responseObject = null;
        try {
            // readValue expects the root wrapper, and any IOException, including a parse error, is
            // logged and turned into null.
            responseObject = JsonMapper.MAPPER.readValue(json, objectClass);
        } catch (final IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return responseObject;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

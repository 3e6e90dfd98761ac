/*
 * Adapts the map service's response listener into one abstract callback that carries geocoded
 * addresses. Forward and reverse geocoding both go to response, which gets the address list or
 * null. Autocomplete, route and POI callbacks do nothing.
 */
package com.map.geokit;

import com.mirivex.android.api.Address;
import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.POIFullDataResponse;
import com.mirivex.android.api.POIPartialDataResponse;
import com.mirivex.android.api.POISearchResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.RouteResponse;

import java.util.List;

public abstract class GeocodingResponse implements ResponseListener {

	@Override
	public void onGeocodeResponse(GeocodeResponse response) {

		// A missing response, a missing list and an empty list all reach response as null, so
		// implementations see either null or a non-empty list, never an empty one.
		if (response != null && response.getGeocodedAddresses() != null
				&& !response.getGeocodedAddresses().isEmpty()) {
			response(response.getGeocodedAddresses());
		} else {
			response(null);
		}
	}

	@Override
	public void onReverseGeocodeResponse(ReverseGeocodeResponse response) {
		if (response != null && response.getReverseGeocodedAddresses() != null
				&& !response.getReverseGeocodedAddresses().isEmpty()) {
			response(response.getReverseGeocodedAddresses());
		} else {
			response(null);
		}
	}

	/**
	 * Autocomplete, route and POI results are ignored, so response is never called for them.
	 */
	@Override
	public void onAutoCompleteResponse(AutoCompleteResponse response) {
	}

	@Override
	public void onRouteResponse(RouteResponse response) {
	}

	@Override
	public void onPOIFullDataResponse(POIFullDataResponse response) {
	}

	@Override
	public void onPOIPartialDataResponse(POIPartialDataResponse response) {
	}

	@Override
	public void onPOISearchResponse(POISearchResponse response) {
	}

	/**
	 * Called once per geocode or reverse-geocode callback, on whatever thread the listener is
	 * invoked on.
	 */
	public abstract void response(List<Address> results);

}

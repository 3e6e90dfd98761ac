// Stands in for the map SDK com.mirivex.android: receives the answers of geocoding and routing.
package com.mirivex.android.api;

public interface ResponseListener {

    void onAutoCompleteResponse(AutoCompleteResponse response);

    void onGeocodeResponse(GeocodeResponse response);

    void onPOIFullDataResponse(POIFullDataResponse response);

    void onPOIPartialDataResponse(POIPartialDataResponse response);

    void onPOISearchResponse(POISearchResponse response);

    void onReverseGeocodeResponse(ReverseGeocodeResponse response);

    void onRouteResponse(RouteResponse response);
}

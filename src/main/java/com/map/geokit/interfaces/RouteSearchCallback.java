/*
 * Receives the result of a route search: the response on success, no data on error.
 */
package com.map.geokit.interfaces;

import com.mirivex.android.api.RouteResponse;

public interface RouteSearchCallback {
    public void onSuccess(RouteResponse routeResponse);

    public void onError();
}

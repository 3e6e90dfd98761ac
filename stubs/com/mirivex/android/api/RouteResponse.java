// Stands in for the map SDK com.mirivex.android: the answer to a route request.
package com.mirivex.android.api;

public class RouteResponse {

    private final Route route;

    /** Computes the route; a missing start, end or via answers a null route. */
    public RouteResponse(RouteRequest request) {
        route = request.start == null || request.end == null || request.vias.contains(null) ? null : new Route(request);
    }

    public Route getRoute() {
        return route;
    }
}

/*
 * Holds one layer's route: the from/to texts and positions, transport mode, via points, the last
 * route response and a cursor over the instruction markers. A text route goes through
 * RouteConverter, may swap in positions held by DirectionsHelper.instance when texts match, and
 * then calls the position route, which sends a RouteRequest to GeoKit with routeListener.
 * RouteListener handles the response 250 ms later on the controller's handler: it stores it, tells
 * the callback and data proxy, draws the route and bounds the map. Drawing and marker queries use
 * the controller's top layer, whichever layer is on top at that moment.
 */
package com.map.geokit;

import android.app.Activity;
import android.util.Log;

import com.rensavel.R;
import com.map.geokit.extended.DirectionsHelper;
import com.map.geokit.holders.markers.RouteCircleHolder;
import com.map.geokit.holders.markers.RouteSideMarkerHolder;
import com.map.geokit.holders.markers.UserMarkerHolder;
import com.map.geokit.interfaces.RouteBridge;
import com.map.geokit.interfaces.RouteSearchCallback;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.api.AutoCompleteResponse;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.POIFullDataResponse;
import com.mirivex.android.api.POIPartialDataResponse;
import com.mirivex.android.api.POISearchResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RouteResponse;
import com.mirivex.android.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RouteManager implements RouteBridge {

    public static final String TAG = RouteManager.class.getSimpleName();

    private Activity activity;
    private RouteResponse routeResponse;
    private final MapController mapController;
    private String start;
    private String end;
    private Position to;
    private Position from;
    private boolean isCar;
    /**
     * Index into getRouteMarkers; nextPoint and setCurrentPoint keep it within 0 to count-1, and
     * at 0 when there are no markers.
     */
    private int currentPoint = 0;
    private RouteSearchCallback callback;
    private List<Position> vias;
    private RouteListener routeListener;

    public RouteManager(final MapController mapController) {
        this.mapController = mapController;
        this.activity = mapController.getActivity();
        this.vias = new ArrayList<>();
        this.routeListener = new RouteListener(mapController, this);
    }

    @Override
    public RouteResponse getRouteResponse() {
        return routeResponse;
    }

    public void setRouteResponse(RouteResponse routeResponse) {
        this.routeResponse = routeResponse;
    }

    @Override
    public Position[] getVias() {
        return vias.toArray(new Position[vias.size()]);
    }

    @Override
    public boolean isCar() {
        return isCar;
    }

    @Override
    public void buildRoute() {

        // Clears the top layer first, so every other overlay on it goes; then adds in order the
        // polyline, start marker, one circle per instruction, a user marker per via and the end
        // marker.
        mapController.clear();

        Properties properties = new Properties();
        properties.put("stroke_color", mapController.getActivity().getResources().getColor(R.color.routeStroke));
        properties.put("stroke_width", 10);

        Polyline line = new Polyline(routeResponse.getRoute(), properties);
        mapController.add(line);

        RouteSideMarkerHolder startHolder = new RouteSideMarkerHolder(mapController, from, true);
        mapController.add(startHolder.getOverlay());

        RouteCircleHolder circleHolder = null;

        // Each circle gets its instruction index i, and the add order here is the order
        // getRouteMarkers returns.
        for (int i = 0; i < routeResponse.getRoute().getInstructions().size(); i++) {

            RouteInstruction instruction = routeResponse.getRoute().getInstructions().get(i);

            circleHolder = new RouteCircleHolder(mapController, instruction.getPosition(), i, this);
            mapController.add(circleHolder.getOverlay());
        }

        if (vias != null) {
            for (Position via : vias) {
                UserMarkerHolder userMarkerHolder = new UserMarkerHolder(mapController, via, true);
                mapController.add(userMarkerHolder.getOverlay());
            }
        }

        RouteSideMarkerHolder endHolder = new RouteSideMarkerHolder(mapController, to, false);
        mapController.add(endHolder.getOverlay());
    }

    @Override
    public String getFromText() {
        return start;
    }

    @Override
    public String getToText() {
        return end;
    }

    @Override
    public boolean isRouting() {
        // A route counts as shown when any overlay on the top layer is tagged with a
        // RouteSideMarkerHolder.
        Overlay[] overlays = mapController.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof SimpleOverlay) {
                SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
                if (simpleOverlay.getTag() instanceof RouteSideMarkerHolder) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Overlay[] getRouteMarkers() {
        // Instruction circles in top-layer order; currentPoint indexes this array.
        ArrayList<Overlay> routeMarkers = new ArrayList<>();

        Overlay[] overlays = mapController.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof SimpleOverlay) {
                SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
                if (simpleOverlay.getTag() instanceof RouteCircleHolder) {
                    routeMarkers.add(overlay);
                }
            }
        }

        return routeMarkers.toArray(new Overlay[routeMarkers.size()]);
    }

    @Override
    public void addVias(Position... positions) {
        for (Position position : positions) {
            vias.add(position);
        }
    }

    @Override
    public void removeVias(Position... positions) {
        // Every via whose latitude and longitude each differ by under 0.02 from the given position
        // is removed, looping backwards so a removal does not skip the next element. Example:
        // removing (45.01, 7.00) removes a via at (45.00, 7.01), as both differences are 0.01.
        // Absolute values are compared, so coordinates differing only in sign also match.
        for (Position positionToRemove : positions) {
            for (int i = vias.size() - 1; i >= 0; i--) {
                Position positionElement = vias.get(i);
                double latitudeDifference = Math.abs(Math.abs(positionToRemove.getWGS84Latitude()) - Math.abs(positionElement.getWGS84Latitude()));
                double longitudeDifference = Math.abs(Math.abs(positionToRemove.getWGS84Longitude()) - Math.abs(positionElement.getWGS84Longitude()));
                if (Math.abs(latitudeDifference) < 0.02 && Math.abs(longitudeDifference) < 0.02) {
                    vias.remove(i);
                }
            }
        }
    }

    @Override
    public void clearVias() {
        vias.clear();
    }

    @Override
    public Position getFrom() {
        return from;
    }

    @Override
    public Position getTo() {
        return to;
    }

    @Override
    public void route(boolean isCar, String from, String to, String currentLocationText, final RouteSearchCallback callback) {

        // The texts are stored before resolving, so getFromText and getToText return them even if
        // resolving fails.
        this.start = from;
        this.end = to;
        this.callback = callback;

        RouteConverter.RouteLocationListener locationListener = new RouteConverter.RouteLocationListener() {

            @Override
            public void success(Position startPos, Position endPos) {

                Position positionTo = endPos;
                // A resolved endpoint is replaced by the position held in
                // DirectionsHelper.instance when the text matches ignoring case and that position
                // is non-null.
                if (to.equalsIgnoreCase(DirectionsHelper.instance.to) && DirectionsHelper.instance.toPosition != null) {
                    positionTo = DirectionsHelper.instance.toPosition;
                }

                Position positionFrom = startPos;
                if (from.equalsIgnoreCase(DirectionsHelper.instance.from) && DirectionsHelper.instance.fromPosition != null) {
                    positionFrom = DirectionsHelper.instance.fromPosition;
                }

                route(isCar, positionFrom, positionTo, callback);
            }

            @Override
            public void error() {
                callback.onError();
            }
        };

        RouteConverter converter = new RouteConverter(activity, mapController, currentLocationText, from, to, locationListener);
        converter.start();
    }

    @Override
    public void route(boolean isCar, Position positionFrom, Position positionTo, final RouteSearchCallback callback) {

        this.isCar = isCar;
        this.callback = callback;

        RouteRequest routeRequest = new RouteRequest();
        routeRequest.setStart(positionFrom);
        routeRequest.setEnd(positionTo);

        this.from = positionFrom;
        this.to = positionTo;

        // An empty via list is left out of the request.
        if (vias.size() != 0) {
            routeRequest.setVias(vias);
        }

        // Transport mode 1 for car, 0 otherwise.
        routeRequest.setTransportMode(isCar ? 1 : 0);
        mapController.getGeoKit().route(routeRequest, routeListener);
    }

    @Override
    public int pointsCount() {
        return getRouteMarkers().length;
    }

    @Override
    public int getCurrentPoint() {
        return currentPoint;
    }

    @Override
    public void nextPoint() {
        currentPoint++;
        // Example: with 3 markers, 2 becomes 3 and is clamped back to 2; with no markers, 0
        // becomes 1, then -1, then 0.
        currentPoint = currentPoint > getRouteMarkers().length - 1 ? getRouteMarkers().length - 1: currentPoint;
        currentPoint = currentPoint < 0 ? 0: currentPoint;
    }

    @Override
    public void prevPoint() {
        // Only the lower bound is enforced here.
        currentPoint--;
        currentPoint = currentPoint < 0 ? 0: currentPoint;
    }

    @Override
    public void setCurrentPoint(int i) {
        currentPoint = i;
        // Example: with 3 markers, 7 becomes 2 and -4 becomes 0.
        currentPoint = currentPoint > getRouteMarkers().length - 1 ? getRouteMarkers().length - 1: currentPoint;
        currentPoint = currentPoint < 0 ? 0: currentPoint;
    }

    @Override
    public void showCurrentDialog() {

        Overlay[] markers = getRouteMarkers();
        // Needs at least one route marker, since currentPoint indexes this array.
        Overlay overlay = markers[currentPoint];

        SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
        RouteCircleHolder tag = (RouteCircleHolder) simpleOverlay.getTag();
        // Opens the circle's handler as a click at local point (0, 0), then centres on it at the
        // current zoom.
        tag.onClick(0, 0);

        mapController.centerInPosition(overlay.getPosition(), mapController.getGeoKit().getZoomLevel(), false);
    }

    public static final class RouteListener implements ResponseListener {

        private final MapController mapController;
        private RouteManager manager;

        public RouteListener(MapController mapController, RouteManager manager) {
            this.mapController = mapController;
            this.manager = manager;
        }

        /**
         * Only route responses are acted on; the other response types are logged.
         */
        @Override
        public void onAutoCompleteResponse(AutoCompleteResponse autoCompleteResponse) {
            Log.d("RouteListener", "onAutoCompleteResponse");
        }

        @Override
        public void onGeocodeResponse(GeocodeResponse geocodeResponse) {
            Log.d("RouteListener", "onGeocodeResponse");
        }

        @Override
        public void onPOIFullDataResponse(POIFullDataResponse poiFullDataResponse) {
            Log.d("RouteListener", "onPOIFullDataResponse");
        }

        @Override
        public void onPOIPartialDataResponse(POIPartialDataResponse poiPartialDataResponse) {
            Log.d("RouteListener", "onPOIPartialDataResponse");
        }

        @Override
        public void onPOISearchResponse(POISearchResponse poiSearchResponse) {
            Log.d("RouteListener", "onPOISearchResponse");
        }

        @Override
        public void onReverseGeocodeResponse(ReverseGeocodeResponse reverseGeocodeResponse) {
            Log.d("RouteListener", "onReverseGeocodeResponse");
        }

        @Override
        public void onRouteResponse(final RouteResponse routeResponse) {

            Log.d("RouteListener", "onReverseGeocodeResponse");

            // Handled 250 ms later on the main thread; the callback used is the one stored by the
            // latest route call. A null response or route gives onError; otherwise the response is
            // stored before buildRoute, which reads it from the manager.
            mapController.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (routeResponse == null || routeResponse.getRoute() == null) {
                        manager.callback.onError();
                    } else {

                        manager.setRouteResponse(routeResponse);
                        manager.callback.onSuccess(routeResponse);
                        mapController.getDataProxy().routed();
                        buildRoute(routeResponse);
                        mapController.boundMap();
                    }
                }

            }, 250);
        }

        /**
         * The argument is not used; the manager draws from the response set just before.
         */
        public void buildRoute(RouteResponse routeResponse) {
            manager.buildRoute();
        }
    }
}

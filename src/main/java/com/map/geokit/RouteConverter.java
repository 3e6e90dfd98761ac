/*
 * Turns the from and to texts of a route into positions and reports them to the listener. start
 * first asks the location manager for the last known location; after that settles, from and to are
 * each resolved either to that current position, when the text equals currentLocationText ignoring
 * case, or by geocoding the text and taking the first address. Each result is posted to a
 * main-thread handler, which sets a completion flag and calls startIfReady. The listener is told
 * when the last of the three arrives: success if from and to are both non-null, error otherwise.
 */
package com.map.geokit;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;

import com.mirivex.android.GeoKit;
import com.mirivex.android.Position;
import com.mirivex.android.api.Address;
import com.mirivex.android.api.GeocodeRequest;

import java.util.List;

public class RouteConverter {

    private MapController controller;
    private final GeoKit geoKit;
    private final String from;
    private final String to;
    private final String currentLocationText;
    private RouteLocationListener listener;

    /**
     * All position fields and flags are written only inside runnables posted here, so they are
     * read and written on the main thread.
     */
    private final Handler handler;

    private Position positionCurrent;
    private boolean positionCurrentComplete;
    private Position positionFrom;
    private boolean positionFromComplete;
    private Position positionTo;
    private boolean positionToComplete;

    public RouteConverter(Activity context, MapController controller, String currentLocationText, String from, String to, RouteLocationListener listener) {
        this.controller = controller;
        this.geoKit = controller.getGeoKit();
        this.from = from;
        this.to = to;
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
        this.currentLocationText = currentLocationText;
    }

    public void start() {

        // From and to wait for the current location because either may need positionCurrent.
        getCurrentLocation(new Runnable() {
            @Override
            public void run() {
                getLocationFrom(from);
                getLocationTo(to);
            }
        });
    }

    private void getLocationFrom(final String from) {

        LocationResponse response = new LocationResponse() {

            @Override
            public void onLocation(Position position) {
                updatePositionFrom(position);
            }
        };

        // positionCurrent is still null if the location request failed; then from resolves to null
        // and the listener gets error.
        if (currentLocationText.equalsIgnoreCase(from)) {
            response.onLocation(positionCurrent);
        } else {
            getLocation(from, response);
        }
    }

    private void getLocationTo(final String to) {

        LocationResponse response = new LocationResponse() {

            @Override
            public void onLocation(Position position) {
                updatePositionTo(position);
            }
        };

        if (currentLocationText.equalsIgnoreCase(to)) {
            response.onLocation(positionCurrent);
        } else {
            getLocation(to, response);
        }
    }

    private void getCurrentLocation(final Runnable callback) {

        GeokitLocationManager geokitLocationManager = controller.getGeokitLocationManager();

        GeokitLocationManager.GeokitLocationRequest locationRequest = new GeokitLocationManager.GeokitLocationRequest() {

            @Override
            public void locationRequestSuccess(Location location) {
                updateCurrentLocation(location, callback);
            }

            @Override
            public void locationRequestFail(int errorCode) {
                // A failure still completes the step with a null location, so the flow goes on.
                updateCurrentLocation(null, callback);
            }
        };

        geokitLocationManager.requestLastLocation(locationRequest);
    }

    private void getLocation(final String request, final LocationResponse response) {

        GeocodeRequest geocodeRequest = new GeocodeRequest();
        geocodeRequest.setFree(request);

        geoKit.geocode(geocodeRequest, new GeocodingResponse() {

            @Override
            public void response(List<Address> addresses) {

                Position position = null;

                // A null or empty list, or a null first address, yields a null position.
                if (addresses != null && !addresses.isEmpty()) {

                    Address address = addresses.get(0);
                    if (address != null) {
                        position = address.getPosition();
                    }
                }

                response.onLocation(position);
            }
        });
    }

    private void updateCurrentLocation(final Location location, final Runnable callback) {
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (location != null) {
                    // Longitude is passed before latitude in this constructor call.
                    positionCurrent = new Position(1, location.getLongitude(), location.getLatitude());
                }
                positionCurrentComplete = true;
                callback.run();
            }
        });
    }

    private void updatePositionFrom(final Position position) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                positionFrom = position;
                positionFromComplete = true;
                startIfReady();
            }
        });
    }

    private void updatePositionTo(final Position position) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                positionTo = position;
                positionToComplete = true;
                startIfReady();
            }
        });
    }

    private void startIfReady() {

        // Example: location failed, from was geocoded, and to equals currentLocationText, so
        // positionTo is null and error is called.
        if (positionCurrentComplete && positionFromComplete && positionToComplete) {
            if (positionFrom == null || positionTo == null) {
                listener.error();
            } else {
                listener.success(positionFrom, positionTo);
            }
        }
    }

    public interface RouteLocationListener {
        void error();
        void success(Position from, Position to);
    }

    private static interface LocationResponse {
        void onLocation(Position position);
    }
}

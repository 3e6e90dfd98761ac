// Stands in for the map SDK com.mirivex.android: a WGS84 position.
package com.mirivex.android;

public class Position {

    private final double longitude;
    private final double latitude;

    /** type names the coordinate system; callers pass 1 (WGS84), the only one this stand-in knows. */
    public Position(int type, double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getWGS84Longitude() {
        return longitude;
    }

    public double getWGS84Latitude() {
        return latitude;
    }
}

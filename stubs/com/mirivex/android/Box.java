// Stands in for the map SDK com.mirivex.android: a bounding box given by any two opposite corners.
package com.mirivex.android;

public class Box {

    private final Position southWest;
    private final Position northEast;

    public Box(Position corner1, Position corner2) {
        southWest = new Position(1, Math.min(corner1.getWGS84Longitude(), corner2.getWGS84Longitude()),
                Math.min(corner1.getWGS84Latitude(), corner2.getWGS84Latitude()));
        northEast = new Position(1, Math.max(corner1.getWGS84Longitude(), corner2.getWGS84Longitude()),
                Math.max(corner1.getWGS84Latitude(), corner2.getWGS84Latitude()));
    }

    public Position getSouthWest() {
        return southWest;
    }

    public Position getNorthEast() {
        return northEast;
    }
}

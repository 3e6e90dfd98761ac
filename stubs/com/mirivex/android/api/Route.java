// Stands in for the map SDK com.mirivex.android: a route computed from its positions as straight
// legs from the start through the vias to the end, with one instruction per point.
package com.mirivex.android.api;

import com.mirivex.android.Box;
import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Route {

    static final List<String> COMPASS = List.of("N", "NE", "E", "SE", "S", "SW", "W", "NW");
    private static final float CAR_KMH = 50, PEDESTRIAN_KMH = 5;

    private final List<RouteInstruction> instructions = new ArrayList<>();
    private final Box bounds;
    private float length;
    private final int time;

    Route(RouteRequest request) {
        List<Position> points = new ArrayList<>();
        points.add(request.start);
        points.addAll(request.vias);
        points.add(request.end);
        double minLon = 180, minLat = 90, maxLon = -180, maxLat = -90;
        for (int i = 0; i < points.size(); i++) {
            Position p = points.get(i);
            minLon = Math.min(minLon, p.getWGS84Longitude());
            maxLon = Math.max(maxLon, p.getWGS84Longitude());
            minLat = Math.min(minLat, p.getWGS84Latitude());
            maxLat = Math.max(maxLat, p.getWGS84Latitude());
            // the length to go from this point to the next
            float leg = i == points.size() - 1 ? 0 : km(p, points.get(i + 1));
            length += leg;
            String type, heading;
            if (i == 0) {
                type = "HEAD";
                heading = COMPASS.get((int) Math.round(bearing(p, points.get(1)) / 45) % 8);
            } else if (i == points.size() - 1) {
                type = "END";
                heading = "STRAIGHT";
            } else {
                double turn = (bearing(p, points.get(i + 1)) - bearing(points.get(i - 1), p) + 540) % 360 - 180;
                type = Math.abs(turn) < 20 ? "CONTINUE" : "TURN";
                heading = Math.abs(turn) < 20 ? "STRAIGHT" : (turn < 0 ? "LEFT" : "RIGHT") + (Math.abs(turn) < 60 ? "1" : "2");
            }
            instructions.add(new RouteInstruction(p, leg, Map.of("man-type", type, "man-heading", heading)));
        }
        bounds = new Box(new Position(1, minLon, minLat), new Position(1, maxLon, maxLat));
        time = Math.round(length / (request.transportMode == RouteRequest.CAR ? CAR_KMH : PEDESTRIAN_KMH) * 3600);
    }

    /** Great-circle distance in km. */
    private static float km(Position a, Position b) {
        double lat1 = Math.toRadians(a.getWGS84Latitude()), lat2 = Math.toRadians(b.getWGS84Latitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getWGS84Longitude() - a.getWGS84Longitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return (float) (2 * 6371.0 * Math.asin(Math.sqrt(h)));
    }

    /** Initial bearing in degrees clockwise from north, 0 to 360. */
    private static double bearing(Position a, Position b) {
        double lat1 = Math.toRadians(a.getWGS84Latitude()), lat2 = Math.toRadians(b.getWGS84Latitude());
        double dLon = Math.toRadians(b.getWGS84Longitude() - a.getWGS84Longitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public List<RouteInstruction> getInstructions() {
        return instructions;
    }

    public Box getBounds() {
        return bounds;
    }

    /** In km, see getDistanceUnit. */
    public float getLength() {
        return length;
    }

    /** In seconds. */
    public int getTime() {
        return time;
    }

    public String getDistanceUnit() {
        return "KM";
    }
}

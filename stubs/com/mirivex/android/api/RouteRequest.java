// Stands in for the map SDK com.mirivex.android: a route request from start through vias to end.
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.ArrayList;
import java.util.List;

public class RouteRequest {

    /** Transport mode 1 is car; any other is pedestrian. */
    public static final int CAR = 1;

    Position start;
    Position end;
    List<Position> vias = new ArrayList<>();
    int transportMode;

    public void setStart(Position start) {
        this.start = start;
    }

    public void setEnd(Position end) {
        this.end = end;
    }

    public void setVias(List<Position> vias) {
        this.vias = new ArrayList<>(vias);
    }

    public void setTransportMode(int transportMode) {
        this.transportMode = transportMode;
    }
}

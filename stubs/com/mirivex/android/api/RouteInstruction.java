// Stands in for the map SDK com.mirivex.android: one turn point of a route.
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.Map;

public class RouteInstruction {

    private final Position position;
    private final float length;
    private final Map<String, String> attributes;

    RouteInstruction(Position position, float length, Map<String, String> attributes) {
        this.position = position;
        this.length = length;
        this.attributes = attributes;
    }

    public Position getPosition() {
        return position;
    }

    /** Length in km of the leg that leads to this point (0 for the first). */
    public float getLength() {
        return length;
    }

    /** man-type (HEAD, CONTINUE, TURN, END) and man-heading (a compass point for HEAD, else LEFT1/2, RIGHT1/2, STRAIGHT). */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}

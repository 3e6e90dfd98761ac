// Stands in for the map SDK com.mirivex.android: a reverse geocoding request for one position.
package com.mirivex.android.api;

import com.mirivex.android.Position;

public class ReverseGeocodeRequest {

    private Position position1;

    public void setPosition1(Position position1) {
        this.position1 = position1;
    }

    public Position getPosition1() {
        return position1;
    }
}

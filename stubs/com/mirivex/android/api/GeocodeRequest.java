// Stands in for the map SDK com.mirivex.android: a free-text geocoding request.
package com.mirivex.android.api;

public class GeocodeRequest {

    private String free;

    public void setFree(String free) {
        this.free = free;
    }

    public String getFree() {
        return free;
    }
}

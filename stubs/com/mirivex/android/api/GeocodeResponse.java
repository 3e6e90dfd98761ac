// Stands in for the map SDK com.mirivex.android: the addresses found for a text, best first.
package com.mirivex.android.api;

import java.util.List;

public class GeocodeResponse {

    private final List<Address> geocodedAddresses;

    public GeocodeResponse(List<Address> geocodedAddresses) {
        this.geocodedAddresses = geocodedAddresses;
    }

    public List<Address> getGeocodedAddresses() {
        return geocodedAddresses;
    }
}

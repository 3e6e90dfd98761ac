// Stands in for the map SDK com.mirivex.android: the address found for a position.
package com.mirivex.android.api;

import java.util.List;

public class ReverseGeocodeResponse {

    private final List<Address> reverseGeocodedAddresses;

    public ReverseGeocodeResponse(List<Address> reverseGeocodedAddresses) {
        this.reverseGeocodedAddresses = reverseGeocodedAddresses;
    }

    public List<Address> getReverseGeocodedAddresses() {
        return reverseGeocodedAddresses;
    }
}

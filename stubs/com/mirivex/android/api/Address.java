// Stands in for the map SDK com.mirivex.android: a geocoded address.
package com.mirivex.android.api;

import com.mirivex.android.Position;

public class Address {

    private final String street;
    private final String streetNumber;
    private final String city;
    private final String state;
    private final Position position;

    public Address(String street, String streetNumber, String city, String state, Position position) {
        this.street = street;
        this.streetNumber = streetNumber;
        this.city = city;
        this.state = state;
        this.position = position;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Position getPosition() {
        return position;
    }
}

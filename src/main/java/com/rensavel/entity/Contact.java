/*
 * Postal address of an item plus its contact channels; BaseYWAdapter builds a row subtitle from
 * street, postal code and city, dropping the street when it is null or empty.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    private String street;
    private String postalCode;
    private String city;
    private ContactInfo contactInfo;

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }
}

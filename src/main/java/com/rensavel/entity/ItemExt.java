/*
 * Primitive fields default to 0 when the answer omits them, so a missing position reads as
 * latitude 0, longitude 0 rather than null.
 */
package com.rensavel.entity;

import java.io.Serializable;

/**
 * Location, address and ranking of an item.
 */
public class ItemExt implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private int rankingpoints;
    private Contact contact;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRankingpoints() {
        return rankingpoints;
    }

    public Contact getContact() {
        return contact;
    }
}

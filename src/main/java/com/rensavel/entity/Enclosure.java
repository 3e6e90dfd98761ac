/*
 * Holds only the image URL as a string; used by Item and MyOffer.
 */
package com.rensavel.entity;

import java.io.Serializable;

/** An attached image. */
public class Enclosure implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }
}

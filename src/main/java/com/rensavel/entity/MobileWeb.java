/*
 * Mobile web address as a value and a separate display form, one entry of ContactInfo's mobile web
 * list.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class MobileWeb implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mobileWebValue;
    private String mobileWebToDisplay;

    public String getMobileWebValue() {
        return mobileWebValue;
    }

    public String getMobileWebToDisplay() {
        return mobileWebToDisplay;
    }
}

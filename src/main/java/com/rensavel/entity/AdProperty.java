/*
 * Key and value pair read by Item.getAdPropValue; the key must be an AdPropKey constant.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class AdProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AdPropKey {
        ARTICLETYPEC
    }

    private AdPropKey key;
    private String value;

    public AdPropKey getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

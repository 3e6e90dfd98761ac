/*
 * A label and value pair, one entry of a PROFILE_LINKS property list.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class ProfileLinks implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}

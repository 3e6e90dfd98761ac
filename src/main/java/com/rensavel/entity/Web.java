/*
 * Serializable, read-only web address pair: the value to open and the text to show.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Web implements Serializable {
    private static final long serialVersionUID = 1L;

    private String webValue;
    private String webToDisplay;

    public String getWebValue() {
        return webValue;
    }

    public String getWebToDisplay() {
        return webToDisplay;
    }
}

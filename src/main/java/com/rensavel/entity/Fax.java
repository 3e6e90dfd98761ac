/*
 * Fax number in display form, one entry of ContactInfo's fax list.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Fax implements Serializable {
    private static final long serialVersionUID = 1L;

    private String faxToDisplay;

    public String getFaxToDisplay() {
        return faxToDisplay;
    }
}

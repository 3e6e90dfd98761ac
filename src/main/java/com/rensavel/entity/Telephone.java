/*
 * Serializable, read-only phone entry. It keeps the number to dial apart from its display text and
 * an optional label, so a caller can dial one value and show another.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Telephone implements Serializable {
    private static final long serialVersionUID = 1L;

    private String telephoneValue;
    private String telephoneToDisplay;
    private String telephoneInfo;

    /** The number to dial. */
    public String getTelephoneValue() {
        return telephoneValue;
    }

    public String getTelephoneToDisplay() {
        return telephoneToDisplay;
    }

    /** Optional label, e.g. "Werkstatt". */
    public String getTelephoneInfo() {
        return telephoneInfo;
    }
}

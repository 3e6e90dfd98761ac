/*
 * Serializable, read-only pair of an e-mail address value and the text shown for it.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class RensavelEmail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String emailValue;
    private String emailToDisplay;

    public String getEmailValue() {
        return emailValue;
    }

    public String getEmailToDisplay() {
        return emailToDisplay;
    }
}

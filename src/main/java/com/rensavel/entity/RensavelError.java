package com.rensavel.entity;

import java.io.Serializable;

/** A failed request: the HTTP status (or -1 without an answer) and the message. */
public class RensavelError implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final String message;

    public RensavelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

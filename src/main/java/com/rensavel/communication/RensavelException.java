package com.rensavel.communication;

/** A request that reached the server but gave no usable answer. */
public class RensavelException extends Exception {

    private final int code;

    public RensavelException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The HTTP status, or -1 when the answer could not be read. */
    public int getCode() {
        return code;
    }
}

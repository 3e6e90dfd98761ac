// Plain stand-in for the AddThis sharing service: a share could not be handed on.
package com.addthis.error;

public class ATSharerException extends Exception {
    public ATSharerException(String message) {
        super(message);
    }
}

package com.rensavel.communication;

/** Turns a response body into an entity. */
public interface DataParser {
    <T> T parse(String data, Class<T> type) throws RensavelException;
}

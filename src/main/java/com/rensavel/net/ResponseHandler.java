/*
 * Converts an HttpResponse into a T and may fail with IOException or RensavelException.
 */
package com.rensavel.net;

import com.rensavel.communication.RensavelException;

import java.io.IOException;

public interface ResponseHandler<T> {
    T handleResponse(HttpResponse response) throws IOException, RensavelException;
}

package com.rensavel.communication;

import com.rensavel.net.HttpResponse;
import com.rensavel.net.ResponseHandler;

/** Parses a 2xx body into T; any other status is a RensavelException with the body as message. */
public class BasicResponseHandler<T> implements ResponseHandler<T> {

    private final DataParser dataParser;
    private final Class<T> type;

    public BasicResponseHandler(DataParser dataParser, Class<T> type) {
        this.dataParser = dataParser;
        this.type = type;
    }

    @Override
    public T handleResponse(HttpResponse response) throws RensavelException {
        if (response.getStatusCode() / 100 != 2) {
            throw new RensavelException(response.getStatusCode(), response.getBody());
        }
        return dataParser.parse(response.getBody(), type);
    }
}

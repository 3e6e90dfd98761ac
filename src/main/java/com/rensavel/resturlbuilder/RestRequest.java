package com.rensavel.resturlbuilder;

/** A URL relative to the service host and the HTTP method to send it with. */
public class RestRequest {

    public enum RequestType {
        GET, POST
    }

    private final String url;
    private final RequestType requestType;

    public RestRequest(String url, RequestType requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public RequestType getRequestType() {
        return requestType;
    }
}

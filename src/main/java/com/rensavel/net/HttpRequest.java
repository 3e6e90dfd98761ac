package com.rensavel.net;

/** A request for a URL relative to an HttpHost. */
public abstract class HttpRequest {

    private final String url;

    protected HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public abstract String getMethod();
}

package com.rensavel.net;

import java.net.URI;

/**
 * Scheme plus authority ("host" or "host:port") of a server.
 */
public final class HttpHost {

    private final String scheme;
    private final String host;

    public HttpHost(String scheme, String host) {
        this.scheme = scheme;
        this.host = host;
    }

    /** The host of a full URL, e.g. "http://127.0.0.1:8380/details?id=1" gives http and 127.0.0.1:8380. */
    public static HttpHost valueOf(String url) {
        URI uri = URI.create(url);
        if (uri.getScheme() == null || uri.getRawAuthority() == null) {
            throw new IllegalArgumentException("Not an absolute URL: " + url);
        }
        return new HttpHost(uri.getScheme(), uri.getRawAuthority());
    }

    /** "scheme://host[:port]", without a trailing slash. */
    public String toAbsolutePath() {
        return scheme + "://" + host;
    }

    @Override
    public String toString() {
        return toAbsolutePath();
    }
}

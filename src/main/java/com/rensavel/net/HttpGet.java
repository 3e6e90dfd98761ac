/*
 * A request without a body that DefaultHttpRequestExecutor sends with method GET.
 */
package com.rensavel.net;

public class HttpGet extends HttpRequest {

    public HttpGet(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}

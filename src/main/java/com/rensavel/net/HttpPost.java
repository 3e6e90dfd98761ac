/*
 * A POST request; DefaultHttpRequestExecutor writes its MultipartEntity as the body under the
 * entity's content type.
 */
package com.rensavel.net;

public class HttpPost extends HttpRequest {

    private final MultipartEntity entity;

    public HttpPost(String url, MultipartEntity entity) {
        super(url);
        this.entity = entity;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public MultipartEntity getEntity() {
        return entity;
    }
}

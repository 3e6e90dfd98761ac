/*
 * Turns one HttpRequest into an HttpResponse with a new HttpURLConnection per call; only an
 * HttpPost writes a body, and any IOException passes to the caller after the connection is
 * released.
 */
package com.rensavel.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request to host + the request's relative URL over HttpURLConnection and reads the whole
 * answer, also for error statuses.
 */
public class DefaultHttpRequestExecutor {

    public HttpResponse executeRequest(HttpHost host, HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.toAbsolutePath() + request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            if (request instanceof HttpPost) {
                MultipartEntity entity = ((HttpPost) request).getEntity();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entity.getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            // Statuses of 400 and up are read from the error stream, which can be null; then the
            // body is an empty string.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = is.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new HttpResponse(status, body.toString(StandardCharsets.UTF_8.name()));
        } finally {
            // Runs on success and on failure, after the body has been read into memory.
            connection.disconnect();
        }
    }
}

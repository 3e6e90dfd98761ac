/*
 * The content type and the body share one boundary, fixed per instance, so both must come from the
 * same entity; writeTo emits only the closing delimiter.
 */
package com.rensavel.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A multipart/form-data body without parts. */
public class MultipartEntity {

    private final String boundary = "----rensavel" + Long.toHexString(System.nanoTime());

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }
}

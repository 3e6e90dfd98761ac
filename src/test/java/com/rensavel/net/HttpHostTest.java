/*
 * Checks that HttpHost.valueOf keeps only the scheme, host and port of an absolute URL and rejects
 * a relative one.
 */
package com.rensavel.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpHostTest {

    @Test
    public void valueOfKeepsSchemeHostAndPortOnly() {
        String url = "http://127.0.0.1:8380/details?id=yp-graz-01";
        HttpHost host = HttpHost.valueOf(url);
        assertEquals("http://127.0.0.1:8380", host.toAbsolutePath());
        // DefaultRestService.getDetails sends the rest as the relative URL
        assertEquals("/details?id=yp-graz-01", url.split(host.toAbsolutePath())[1]);
        assertEquals("https://localhost", HttpHost.valueOf("https://localhost/branches?id=1").toAbsolutePath());
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueOfRejectsARelativeUrl() {
        HttpHost.valueOf("/details?id=yp-graz-01");
    }
}

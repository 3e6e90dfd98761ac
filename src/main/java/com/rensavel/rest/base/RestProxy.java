package com.rensavel.rest.base;

/**
 * Starts searches whose answers go to the proxy's listener. page is the offset of the first hit;
 * either where or lat and lon are set, the other left empty.
 */
public interface RestProxy {
    void getYellowPages(String query, String category, String page, String where, String lat, String lon);

    void getWhitePages(String query, String category, String page, String where, String lat, String lon);

    /** The branches of the company with this uid. */
    void getBranches(String uid);
}

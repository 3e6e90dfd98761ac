package com.rensavel.resturlbuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the service URLs below the API path. Search values come URL-encoded from DataLoader and
 * are put in as they are; the autosuggest term is encoded here.
 */
public class MethodParamsBuilder {

    private final String apiPath;

    public MethodParamsBuilder(String apiPath) {
        this.apiPath = apiPath;
    }

    /** client is "yellow" or "white"; page is the offset of the first hit; where or lat/lon may be empty. */
    public RestRequest searchWPAndYP(String client, String query, String topCat, String detailCat, String appId, String page, String where, String lat, String lon) {
        return new RestRequest(apiPath + "/search?client=" + client + "&q=" + query + "&topCat=" + topCat + "&cat=" + detailCat
                + "&appId=" + appId + "&page=" + page + "&where=" + where + "&lat=" + lat + "&lon=" + lon, RestRequest.RequestType.GET);
    }

    public RestRequest autosuggest(String q, String client, String uid, String hits) {
        try {
            return new RestRequest(apiPath + "/autosuggest?q=" + URLEncoder.encode(q, "UTF-8") + "&client=" + client + "&uid=" + uid
                    + "&hits=" + hits, RestRequest.RequestType.GET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

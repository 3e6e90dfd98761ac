package com.rensavel.analytics.gtm.mapper;

/**
 * Data-layer payload for a search and its server total.
 */
public class GtmSearchInfo extends GtmEvent {

    public GtmSearchInfo(String what, String where, int total) {
        super("SearchInfo", "what", what, "where", where, "total", "" + total);
    }
}

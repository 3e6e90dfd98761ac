package com.rensavel.analytics.gtm.mapper;

/**
 * Data-layer payload for a search that found nothing.
 */
public class GtmSearchNoResult extends GtmEvent {

    public GtmSearchNoResult(String what, String where) {
        super("SearchNoResult", "what", what, "where", where);
    }
}

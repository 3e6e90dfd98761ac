package com.rensavel.analytics.gtm.mapper;

/**
 * Data-layer payload for the opening of an item's details.
 */
public class GtmDetailView extends GtmEvent {

    public GtmDetailView(String detailId) {
        super("DetailView", "SID", detailId);
    }
}

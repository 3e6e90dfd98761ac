package com.rensavel.analytics.gtm.mapper;

/**
 * Data-layer payload for a promoted item shown in a list.
 */
public class GtmPromotionListing extends GtmEvent {

    public GtmPromotionListing(String detailId, int position) {
        super("PromotionListing", "SID", detailId, "Position", "" + position);
    }
}

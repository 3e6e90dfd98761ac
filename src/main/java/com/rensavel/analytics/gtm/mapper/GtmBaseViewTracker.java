package com.rensavel.analytics.gtm.mapper;

/**
 * Data-layer payload for a page view of one of the app's screens.
 */
public class GtmBaseViewTracker extends GtmEvent {

    public GtmBaseViewTracker(String pageName) {
        super("PageView", "pageName", pageName);
    }
}

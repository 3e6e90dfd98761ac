package com.rensavel.analytics.gtm.mapper;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

/**
 * Data-layer payload for one event: its name under "event" plus alternating keys and values.
 */
public class GtmEvent extends MapperBase {
    private final Map<String, Object> map;

    public GtmEvent(String event, Object... keysAndValues) {
        map = DataLayer.mapOf(keysAndValues);
        map.put("event", event);
    }

    @Override
    public Map<String, Object> getMap() {
        return map;
    }
}

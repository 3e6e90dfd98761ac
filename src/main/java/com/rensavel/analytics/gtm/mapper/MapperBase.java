package com.rensavel.analytics.gtm.mapper;

import java.util.Map;

/**
 * One payload for the Tag Manager data layer.
 */
public abstract class MapperBase {

    public abstract Map<String, Object> getMap();
}

/*
 * Sends analytics payloads to the Google Tag Manager data layer. The methods that take a mapper
 * object call its getMap and pass the result to PushMap. PushMap looks up the DataLayer through
 * TagManager.getInstance for the given context, pushes the map, and logs it. The open and close
 * screen methods instead push a named event whose only extra entry is "screenName". The class
 * keeps no state, so calls can come in any order.
 */
package com.rensavel.analytics.gtm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.rensavel.analytics.gtm.mapper.GtmBaseViewTracker;
import com.rensavel.analytics.gtm.mapper.GtmDetailView;
import com.rensavel.analytics.gtm.mapper.GtmEvent;
import com.rensavel.analytics.gtm.mapper.GtmListing;
import com.rensavel.analytics.gtm.mapper.GtmPromotionListing;
import com.rensavel.analytics.gtm.mapper.GtmSearchInfo;
import com.rensavel.analytics.gtm.mapper.GtmSearchNoResult;

import java.util.Map;

public class GtmUtils {

    /**
     * The class only offers static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private GtmUtils() {
    }

    public static void PushMap(Context context, Map<String, Object> map) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(map);
        // The whole payload is logged at debug level only after it has been handed to the data
        // layer.
        Log.d("GtmUtils", "PushMap: " + map.toString());
    }

    public static void pushActionEvent(Context context, GtmEvent events) {
        PushMap(context, events.getMap());
    }

    public static void pushPromotionListing(Context context, GtmPromotionListing promotionListing) {
        PushMap(context, promotionListing.getMap());
    }

    public static void pushListing(Context context, GtmListing listing) {
        PushMap(context, listing.getMap());
    }

    public static void pushSearchInfos(Context context, GtmSearchInfo searchInfo) {
        PushMap(context, searchInfo.getMap());
    }

    public static void pushSearchNoResult(Context context, GtmSearchNoResult gtmSearchNoResult) {
        PushMap(context, gtmSearchNoResult.getMap());
    }

    public static void pushDetailsite(Context context, GtmDetailView gtmDetailView) {
        PushMap(context, gtmDetailView.getMap());
    }

    public static void pushBaseTracking(Context context, GtmBaseViewTracker gtmBaseViewTracker) {
        PushMap(context,gtmBaseViewTracker.getMap());
    }

    public static void pushOpenScreenEvent(Context context, String screenName) {
        // The application context is used here, while the close event and PushMap use the context
        // they are given.
        final DataLayer dataLayer = TagManager.getInstance(context.getApplicationContext()).getDataLayer();
        // pushEvent pushes the map together with an "event" entry set to the given name, so tags
        // can fire on "openScreen".
        dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", screenName));
    }

    public static void pushCloseScreenEvent(Context context, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.pushEvent("closeScreen", DataLayer.mapOf("screenName", screenName));
    }

}

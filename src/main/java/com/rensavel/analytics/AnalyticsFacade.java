/*
 * Puts each tracking call the app makes behind one static method, so callers pass only a context
 * and plain values. Each method builds one payload (a screen open or close, a page view, an action
 * event with alternating key and value strings, a search summary, a listing, a promotion or a
 * detail view) and hands it to the matching GtmUtils push method. The search events read the
 * stored search terms from the default shared preferences instead of taking them as arguments. The
 * class keeps no state.
 */
package com.rensavel.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensavel.analytics.gtm.GtmUtils;
import com.rensavel.analytics.gtm.mapper.GtmBaseViewTracker;
import com.rensavel.analytics.gtm.mapper.GtmDetailView;
import com.rensavel.analytics.gtm.mapper.GtmEvent;
import com.rensavel.analytics.gtm.mapper.GtmListing;
import com.rensavel.analytics.gtm.mapper.GtmPromotionListing;
import com.rensavel.analytics.gtm.mapper.GtmSearchInfo;
import com.rensavel.analytics.gtm.mapper.GtmSearchNoResult;
import com.rensavel.entity.Item;

/**
 * The app's single entry for tracking: screen sessions, page views and item actions, each pushed
 * through GtmUtils into the Tag Manager data layer.
 */
public class AnalyticsFacade {

    private AnalyticsFacade() {
    }

    public static void openSession(Activity activity) {
        // The screen name is the activity's simple class name, so the open and close events of one
        // activity carry the same name.
        GtmUtils.pushOpenScreenEvent(activity, activity.getClass().getSimpleName());
    }

    public static void endSession(Activity activity) {
        GtmUtils.pushCloseScreenEvent(activity, activity.getClass().getSimpleName());
    }

    public static void sendInfo(Context context) {
        // Each page view is a PageView event whose pageName is the fixed label given here.
        GtmUtils.pushBaseTracking(context, new GtmBaseViewTracker("Info"));
    }

    public static void sendHelp(Context context) {
        GtmUtils.pushBaseTracking(context, new GtmBaseViewTracker("Help"));
    }

    public static void sendTermsAndContions(Context context) {
        GtmUtils.pushBaseTracking(context, new GtmBaseViewTracker("Terms"));
    }

    public static void sendOewaMap(Context context) {
        GtmUtils.pushBaseTracking(context, new GtmBaseViewTracker("Map"));
    }

    public static void sendGetDirections(Context context, String uid, int position, String adType) {
        // Position goes out as a string, so 3 becomes "3"; uid and adType are sent as given.
        GtmUtils.pushActionEvent(context, new GtmEvent("GetDirections", "SID", uid, "Position", "" + position, "adType", adType));
    }

    public static void sendShowGetDirectionsFields(Context context, String uid, int position, String adType) {
        GtmUtils.pushActionEvent(context, new GtmEvent("ShowGetDirectionsFields", "SID", uid, "Position", "" + position, "adType", adType));
    }

    public static void sendCall(Context context, String uid, int position, String adType, String telephone) {
        // Same keys as the directions events, plus the dialled number as a fourth pair.
        GtmUtils.pushActionEvent(context, new GtmEvent("Call", "SID", uid, "Position", "" + position, "adType", adType, "telephone", telephone));
    }

    public static void sendMapPinSelected(Context context, String uid) {
        GtmUtils.pushActionEvent(context, new GtmEvent("MapPinSelected", "SID", uid));
    }

    public static void sendMap(Context context, String uid) {
        GtmUtils.pushActionEvent(context, new GtmEvent("MapAndDirections", "SID", uid));
    }

    public static void sendDirectMessageVisible(Context context, String uid) {
        GtmUtils.pushActionEvent(context, new GtmEvent("DirectMessageVisible", "SID", uid));
    }

    public static void sendDirectMessageClickedLink(Context context, String uid) {
        GtmUtils.pushActionEvent(context, new GtmEvent("DirectMessageClickedLink", "SID", uid));
    }

    public static void sendReviewsVisible(Context context, String uid) {
        GtmUtils.pushActionEvent(context, new GtmEvent("ReviewsVisible", "SID", uid));
    }

    // what and where as the search bar and the category search store them
    public static void sendSearchInfo(Context context, int total) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string stands in for each term when none has been stored.
        GtmUtils.pushSearchInfos(context, new GtmSearchInfo(sp.getString("what_search", ""), sp.getString("where_search", ""), total));
    }

    public static void sendSearchNoResult(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        GtmUtils.pushSearchNoResult(context, new GtmSearchNoResult(sp.getString("what_search", ""), sp.getString("where_search", "")));
    }

    public static void sendListing(Context context, Item item, int position, int total, GtmListing.ListingEventType type) {
        // GtmListing gets the context as well as the item, position, total and event type.
        GtmUtils.pushListing(context, new GtmListing(context, item, position, total, type));
    }

    public static void sendPromotionListing(Context context, String uid, int position) {
        // Advert rows send only the uid and their position, not the item or the total.
        GtmUtils.pushPromotionListing(context, new GtmPromotionListing(uid, position));
    }

    public static void sendDetailView(Context context, String uid) {
        // A detail view is identified by the item's uid alone.
        GtmUtils.pushDetailsite(context, new GtmDetailView(uid));
    }
}

package com.rensavel.analytics;

import android.app.Activity;
import android.content.Context;

import com.rensavel.analytics.gtm.GtmUtils;
import com.rensavel.analytics.gtm.mapper.GtmBaseViewTracker;
import com.rensavel.analytics.gtm.mapper.GtmEvent;

/**
 * The app's single entry for tracking: screen sessions, page views and item actions, each pushed
 * through GtmUtils into the Tag Manager data layer.
 */
public class AnalyticsFacade {

    private AnalyticsFacade() {
    }

    public static void openSession(Activity activity) {
        GtmUtils.pushOpenScreenEvent(activity, activity.getClass().getSimpleName());
    }

    public static void endSession(Activity activity) {
        GtmUtils.pushCloseScreenEvent(activity, activity.getClass().getSimpleName());
    }

    public static void sendInfo(Context context) {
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
        GtmUtils.pushActionEvent(context, new GtmEvent("GetDirections", "SID", uid, "Position", "" + position, "adType", adType));
    }

    public static void sendShowGetDirectionsFields(Context context, String uid, int position, String adType) {
        GtmUtils.pushActionEvent(context, new GtmEvent("ShowGetDirectionsFields", "SID", uid, "Position", "" + position, "adType", adType));
    }

    public static void sendCall(Context context, String uid, int position, String adType, String telephone) {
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
}

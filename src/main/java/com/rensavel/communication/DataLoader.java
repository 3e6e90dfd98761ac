/*
 * Holds the current search input and uses it to start REST page searches. That input is a
 * URL-encoded query, a URL-encoded free-text location and an optional device Location. Every load
 * method builds the location parameters the same way. With a Location it sends latitude and
 * longitude and an empty where. Without one it sends the where text and empty coordinates. Both
 * loadPages overloads clear the application's stored responses and then start a yellow-pages and a
 * white-pages request from offset "0"; they differ only in the listener type that gets the
 * results. loadMorePages asks for one further page of a single type from a given offset. The
 * setters have to run before loading, because the loaders read the fields at the moment they are
 * called.
 */
package com.rensavel.communication;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.rensavel.RensavelApplication;
import com.rensavel.activities.BaseActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.activities.NoDataFoundActivity;
import com.rensavel.enums.PagesTypes;
import com.rensavel.listeners.LoadMorePagesResponseListener;
import com.rensavel.listeners.OnCompleteLoadPagesListener;
import com.rensavel.listeners.PagesResponseListener;
import com.rensavel.listeners.tablet.TabletPagesResponseListener;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.rest.base.RestProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataLoader {

    private final static String TAG = DataLoader.class.getSimpleName();
    /**
     * This starts as "", so loading before setWhereStringLocation sends an empty where and not
     * null.
     */
    private String whereStringLocation = "";
    private Location location;
    /**
     * The query stays null until setQuery runs. After that it is never null, because setQuery
     * stores "" for null input.
     */
    private String query;

    public void loadMorePages(Context context, OnCompleteLoadPagesListener loadPagesListener, PagesTypes pagesType, int startFrom) {
        String lat = "";
		String lon = "";
		String where = "";
           // The location is read once here. If it is null, the free-text where is sent instead of
           // coordinates.
           final Location location = getLocation();


		if(location==null) {
			where = whereStringLocation;
		} else {
			lat = String.valueOf(getLocation().getLatitude());
			lon = String.valueOf(getLocation().getLongitude());
		}
        // Only white and yellow pages can be paged. Any other type only logs an error, no request
        // is made, and this method does not call the listener.
        switch (pagesType) {

            case WHITE_PAGES:
                // The response goes to a LoadMorePagesResponseListener that wraps the caller's
                // completion listener. The offset is sent as its decimal string, for example 20
                // becomes "20".
                final RestProxy restServiceMorePages = new RensavelRestProxy<>(context, new LoadMorePagesResponseListener(context, loadPagesListener));
                    restServiceMorePages.getWhitePages(getQuery(), "", String.valueOf(startFrom), where, lat, lon);
                break;
            case YELLOW_PAGES:
                final RestProxy yellowPagesProxyRestService = new RensavelRestProxy<>(context, new LoadMorePagesResponseListener(context, loadPagesListener));
                    yellowPagesProxyRestService.getYellowPages(getQuery(), "", String.valueOf(startFrom), where, lat, lon);
                break;
            default:
                Log.e(TAG, "loadMorePages for pageType: " + pagesType.toString() + " not supported!");
                break;
        }
    }

    public void loadPages(FragmentActivity context) {
        String lat = "";
        String lon = "";
        String where = "";
        final Location location = getLocation();
        if (location == null) {
            where = getWhereStringLocation();
        } else {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
        }


        RensavelApplication rensavelApplication = (RensavelApplication) context.getApplication();
        // Stored responses are cleared before either new request is sent.
        rensavelApplication.resestAllResponses();
        // The page type current at call time is passed to both listeners along with the page type
        // each one loads.
        PagesTypes currentType = rensavelApplication.getCurrentPageType();

        final RestProxy restService = new RensavelRestProxy<>(context, new TabletPagesResponseListener(context, PagesTypes.YELLOW_PAGES, 0, currentType));
        restService.getYellowPages(getQuery(), "", "0", where, lat, lon);

        final RestProxy restWhiteProxy = new RensavelRestProxy<>(context, new TabletPagesResponseListener(context, PagesTypes.WHITE_PAGES, 0, currentType));
        restWhiteProxy.getWhitePages(getQuery(), "", "0", where, lat, lon);

    }


    /**
     * This overload reads the fields directly and not through the getters, with the same result.
     * Each listener is told whether the call came from the map screen or from the tabs, and gets
     * the caller's after-load callback.
     */
    public void loadPages(FragmentActivity context, final BaseActivity.AfterLoadListener afterLoadListener) {
        String lat = "";
        String lon = "";
        String where = "";
        if(location==null) {
            where = whereStringLocation;
        } else {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
        }
        RensavelApplication rensavelApplication = (RensavelApplication) context.getApplication();
        rensavelApplication.resestAllResponses();


        NoDataFoundActivity.CameFrom cameFrom = NoDataFoundActivity.CameFrom.TABS;

        // When the calling activity is a MapActivity, the origin is MAP; any other activity gives
        // TABS.
        if (context instanceof MapActivity){
            cameFrom = NoDataFoundActivity.CameFrom.MAP;
        }


        final RestProxy restService = new RensavelRestProxy<>(context, new PagesResponseListener(context, cameFrom, PagesTypes.YELLOW_PAGES, 0, afterLoadListener));
        restService.getYellowPages(query, "", "0", where, lat, lon);

        final RestProxy restWhiteProxy = new RensavelRestProxy<>(context, new PagesResponseListener(context, cameFrom, PagesTypes.WHITE_PAGES, 0, afterLoadListener));
        restWhiteProxy.getWhitePages(query, "", "0", where, lat, lon);

    }


    public String getQuery() {
        return query;
    }

    public void setQuery(final String query) {
        try {
            // The query is stored already encoded, so getQuery returns the encoded form. For
            // example, "pizza bar" becomes "pizza+bar".
            this.query = query != null ? URLEncoder.encode(query, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this fallback to an empty query is
            // only defensive.
            this.query = "";
        }
    }

    public String getWhereStringLocation() {
        return whereStringLocation;
    }

    public void setWhereStringLocation(String whereStringLocation) {
        // Same encoding as setQuery. Null becomes "", and any exception during encoding also
        // leaves "" after the stack trace is printed.
        try {
            if (whereStringLocation != null) {
                this.whereStringLocation = URLEncoder.encode(whereStringLocation, "UTF-8");
            } else {
                this.whereStringLocation = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.whereStringLocation = "";
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        // Setting null makes the loaders send the where text again instead of coordinates.
        this.location = location;
    }
}

/*
 * Application-wide state for the search screens: the last results per page type, an optional
 * branch result that overrides them, the current tab, a location flag, one location manager, and
 * the image loader set up in onCreate. Screens store results with setPagesResponse and read them
 * with getPagesResponseForCurrentTab. A branch result hides the tab's results until it is cleared
 * with setBranchResponse(null) or resestAllResponses. The library callbacks fetch a details entry
 * on a background task, or forward to the map screen, the title view or analytics.
 */
package com.rensavel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.activities.MapActivity;
import com.rensavel.analytics.gtm.GtmUtils;
import com.rensavel.communication.DefaultRestService;
import com.rensavel.entity.PagesDetailsResponse;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.HeaderBarFragment;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.mymarket.model.LibraryApplication;
import com.rensavel.net.HttpHost;
import com.rensavel.rest.base.RensavelRestProxy;
import com.rensavel.services.ThreadPoolService;

import java.util.Map;

/**
 * Holds the results of the last search (yellow, white and branch pages), the page type shown,
 * the location manager and the image loader for every screen. As the MyMarket library's host it
 * opens company pages and the search bar and takes the library's analytics data.
 */
public class RensavelApplication extends Application implements LibraryApplication {

    private PagesResponse yellowPagesResponseData;
    private PagesResponse whitePagesResponseData;
    /**
     * Set only through setBranchResponse. While it is non-null, getPagesResponseForCurrentTab
     * returns it instead of the yellow or white results.
     */
    private PagesResponse branchPagesResponse;
    /**
     * Starts on yellow pages. Any type other than WHITE_PAGES reads and writes the yellow slot.
     */
    private PagesTypes currentPageType = PagesTypes.YELLOW_PAGES;
    private boolean isLocationInUse;
    private final RensavelLocationManager rensavelLocationManager = new RensavelLocationManager();
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared ImageLoader must be initialised before any screen uses it, so this runs when
        // the application is created, ahead of the activities.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Clears all three results, the branch one included, so getPagesResponseForCurrentTab returns
     * null until new results are stored.
     */
    public void resestAllResponses() {
        yellowPagesResponseData = null;
        whitePagesResponseData = null;
        branchPagesResponse = null;
    }

    public PagesResponse getPagesResponse(PagesTypes type) {
        return type == PagesTypes.WHITE_PAGES ? whitePagesResponseData : yellowPagesResponseData;
    }

    /**
     * A response without hits is stored as none.
     */
    public void setPagesResponse(PagesTypes type, PagesResponse response) {
        // Example: a response whose channel holds an empty item list is stored as null, so readers
        // test a single null instead of four nested levels.
        if (response == null || response.getChannel() == null || response.getChannel().getItems() == null
                || response.getChannel().getItems().isEmpty()) {
            response = null;
        }
        if (type == PagesTypes.WHITE_PAGES) {
            whitePagesResponseData = response;
        } else {
            yellowPagesResponseData = response;
        }
    }

    /**
     * A stored branch response is shown instead of the search results.
     */
    public PagesResponse getPagesResponseForCurrentTab() {
        return branchPagesResponse != null ? branchPagesResponse : getPagesResponse(currentPageType);
    }

    public PagesResponse getYellowPagesResponseData() {
        return yellowPagesResponseData;
    }

    public PagesResponse getWhitePagesResponseData() {
        return whitePagesResponseData;
    }

    public PagesResponse getBranchPagesResponse() {
        return branchPagesResponse;
    }

    public void setBranchResponse(PagesResponse branchResponse) {
        this.branchPagesResponse = branchResponse;
    }

    public PagesTypes getCurrentPageType() {
        return currentPageType;
    }

    public void setCurrentPageType(PagesTypes currentPageType) {
        this.currentPageType = currentPageType;
    }

    public boolean isLocationInUse() {
        return isLocationInUse;
    }

    public void setIsLocationInUse(boolean isLocationInUse) {
        this.isLocationInUse = isLocationInUse;
    }

    public RensavelLocationManager getRensavelLocationManager() {
        return rensavelLocationManager;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Loads the company's entry from the search service, then shows it as a details page. */
    @Override
    public void startDetailPageYP(final String cryptedSid, final FragmentActivity activity) {
        // The request runs off the main thread in doInBackground. onPostExecute runs on the main
        // thread, where the activity is started.
        new AsyncTask<Void, Void, PagesDetailsResponse>() {
            @Override
            protected PagesDetailsResponse doInBackground(Void... params) {
                // The address is the scheme, the host the proxy gives for this activity, and the
                // sid as the id query parameter, appended unencoded.
                String url = ThreadPoolService.DEV_SCHEME + "://" + RensavelRestProxy.getHost(activity) + "/details?id=" + cryptedSid;
                try {
                    return new DefaultRestService(activity, HttpHost.valueOf(url), "").getDetails(url);
                } catch (Exception e) {
                    // Any failure becomes null, which onPostExecute treats like a missing entry:
                    // nothing opens and no error is shown.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PagesDetailsResponse details) {
                // Both the response and its item must be present before the details bundle is
                // built.
                if (details != null && details.getItem() != null) {
                    DetailsActivity.startDetailsActivity(activity, DetailsFragmentViewPager.createBundle(details.getItem()));
                }
            }
        }.execute();
    }

    /** The cart hands over the merchant's crypted sid as itemId; the app has no product page. */
    @Override
    public void startDetailPageProduct(String merchantId, String itemId, EDSPCartItem cartItem, FragmentActivity activity) {
        startDetailPageYP(itemId, activity);
    }

    /**
     * Only the title is applied, and v must be a TextView or the cast throws ClassCastException.
     */
    @Override
    public void setSearchBarTitle(View v, String title, boolean isBackButtonVisible, boolean indexedTrackerVisible, FragmentActivity activity) {
        ((TextView) v).setText(title);
    }

    @Override
    public void analyticsPushData(Context context, Map<String, Object> data) {
        GtmUtils.PushMap(context, data);
    }

    @Override
    public void openSearchBar(FragmentActivity activity) {
        // REORDER_TO_FRONT brings an existing MapActivity forward instead of stacking a new one.
        // It carries the OPEN_SEARCH_BAR extra, set to true, for that screen to act on.
        activity.startActivity(new Intent(activity, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(HeaderBarFragment.OPEN_SEARCH_BAR, true));
    }
}

/*
 * Collects the answers of a pair of search requests that share one AfterLoadListener. Each success
 * stores its page in RensavelApplication, and a failure is remembered in static fields; only the
 * second answer for that listener acts. The static fields are shared by every instance, so an
 * answer carrying a different AfterLoadListener restarts the count at zero. On the second answer
 * it reports an error, or opens the no-data screen when neither yellow nor white pages has data,
 * or else makes sure a type with data is current and notifies that loading is done.
 */
package com.rensavel.listeners;

import android.support.v4.app.FragmentActivity;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.BaseActivity;
import com.rensavel.activities.NoDataFoundActivity;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.rest.base.RestRequestListener;
import com.rensavel.utils.UIUtils;

/**
 * Stores the first page of a yellow or white pages search in RensavelApplication (null when it has
 * no hit). The yellow and white searches are sent together with the same AfterLoadListener; the
 * second answer decides: the error dialog, the no-data screen when neither has a hit, else loaded.
 */
public class PagesResponseListener implements RestRequestListener<PagesResponse> {

    /**
     * The search being counted, compared by reference with each instance's afterLoadListener.
     */
    private static BaseActivity.AfterLoadListener sSearch;
    /**
     * Answers counted so far for sSearch; reaching 2 triggers the outcome.
     */
    private static int sAnswers;
    private static boolean sFailed;
    private static RensavelError sError;

    private final FragmentActivity activity;
    private final NoDataFoundActivity.CameFrom cameFrom;
    private final PagesTypes pagesType;
    private final BaseActivity.AfterLoadListener afterLoadListener;

    public PagesResponseListener(FragmentActivity activity, NoDataFoundActivity.CameFrom cameFrom, PagesTypes pagesType,
            int startFrom, BaseActivity.AfterLoadListener afterLoadListener) {
        this.activity = activity;
        this.cameFrom = cameFrom;
        this.pagesType = pagesType;
        this.afterLoadListener = afterLoadListener;
    }

    @Override
    public void onRequestCompleted(PagesResponse data) {
        ((RensavelApplication) activity.getApplication()).setPagesResponse(pagesType, data);
        answered();
    }

    @Override
    public void onRequestFailed(RensavelError error) {
        // Recorded before counting, so a failure in either of the two answers makes the whole
        // search take the error branch.
        sFailed = true;
        sError = error;
        answered();
    }

    private void answered() {
        if (sSearch != afterLoadListener) {
            sSearch = afterLoadListener;
            sAnswers = 0;
        }
        // The first answer only records its result. For example, yellow succeeds (count 1,
        // return), then white fails (count 2), and the error branch runs with white's error.
        if (++sAnswers < 2) {
            return;
        }
        boolean failed = sFailed;
        RensavelError error = sError;
        // Shared state is cleared before the callbacks run; a null sSearch makes the next answer
        // restart the count.
        sSearch = null;
        sFailed = false;
        sError = null;

        RensavelApplication app = (RensavelApplication) activity.getApplication();
        if (failed) {
            afterLoadListener.notifyError(error);
            UIUtils.showErrorDialog(activity, activity.getString(R.string.service_temporarily_unavailable),
                    activity.getString(R.string.connecttion_error), null);
        } else if (app.getYellowPagesResponseData() == null && app.getWhitePagesResponseData() == null) {
            AnalyticsFacade.sendSearchNoResult(activity);
            NoDataFoundActivity.startActivity(activity, cameFrom);
            afterLoadListener.notifyError(null);
        } else {
            // The screen shows the type that has hits when the current one has none.
            if (app.getPagesResponse(app.getCurrentPageType()) == null) {
                // Falls back to whichever type has data; the case where both are null was handled
                // above, so one of them is non-null here.
                app.setCurrentPageType(app.getYellowPagesResponseData() == null ? PagesTypes.WHITE_PAGES : PagesTypes.YELLOW_PAGES);
            }
            // Reads the total from the chosen type's channel, so that response must carry a
            // channel and a channel extension.
            AnalyticsFacade.sendSearchInfo(activity, app.getPagesResponse(app.getCurrentPageType()).getChannel().getChannelExt().getTotal());
            afterLoadListener.notifyDataLoaded();
        }
    }
}

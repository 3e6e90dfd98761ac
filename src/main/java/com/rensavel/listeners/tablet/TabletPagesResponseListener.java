package com.rensavel.listeners.tablet;

import android.support.v4.app.FragmentActivity;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.NoDataFoundActivity;
import com.rensavel.activities.tablet.TabletRensavelActivity;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.rest.base.RestRequestListener;
import com.rensavel.utils.UIUtils;

/**
 * The tablet flow of DataLoader.loadPages: stores the first page of the yellow or white search
 * (null when it has no hit) and, once both have answered, refreshes TabletRensavelActivity, which
 * keeps the page type shown at the request unless only the other one has hits. DataLoader asks for
 * yellow first: a yellow listener opens a new search, so answers of an older search are dropped.
 */
public class TabletPagesResponseListener implements RestRequestListener<PagesResponse> {

	private static int[] sSearch;

	private final FragmentActivity activity;
	private final PagesTypes pagesType;
	private final PagesTypes currentType;
	// answers so far, failed
	private final int[] search;

	public TabletPagesResponseListener(FragmentActivity activity, PagesTypes pagesType, int startFrom, PagesTypes currentType) {
		this.activity = activity;
		this.pagesType = pagesType;
		this.currentType = currentType;
		if (pagesType == PagesTypes.YELLOW_PAGES || sSearch == null) {
			sSearch = new int[2];
		}
		search = sSearch;
	}

	@Override
	public void onRequestCompleted(PagesResponse data) {
		if (search != sSearch) {
			return;
		}
		((RensavelApplication) activity.getApplication()).setPagesResponse(pagesType, data);
		answered();
	}

	@Override
	public void onRequestFailed(RensavelError error) {
		if (search != sSearch) {
			return;
		}
		search[1] = 1;
		answered();
	}

	private void answered() {
		if (++search[0] < 2) {
			return;
		}
		sSearch = null;
		TabletRensavelActivity tablet = (TabletRensavelActivity) activity;
		tablet.dismissDialog();
		RensavelApplication app = (RensavelApplication) activity.getApplication();
		if (search[1] != 0) {
			UIUtils.showErrorDialog(activity, activity.getString(R.string.service_temporarily_unavailable),
					activity.getString(R.string.connecttion_error), null);
		} else if (app.getYellowPagesResponseData() == null && app.getWhitePagesResponseData() == null) {
			AnalyticsFacade.sendSearchNoResult(activity);
			NoDataFoundActivity.startActivity(activity, NoDataFoundActivity.CameFrom.MAP);
		} else {
			app.setCurrentPageType(app.getPagesResponse(currentType) != null ? currentType
					: currentType == PagesTypes.YELLOW_PAGES ? PagesTypes.WHITE_PAGES : PagesTypes.YELLOW_PAGES);
			AnalyticsFacade.sendSearchInfo(activity, app.getPagesResponse(app.getCurrentPageType()).getChannel().getChannelExt().getTotal());
			tablet.refreshPages();
		}
	}
}

/*
 * Callbacks the host application supplies to this library: opening product or company detail
 * pages, setting the search bar title and back-button state, opening the search bar and pushing
 * analytics data. ContextDialog reaches it by casting the activity's Application object.
 */
package com.rensavel.mymarket.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;

import java.util.Map;

public interface LibraryApplication {
	public void startDetailPageProduct(String merchantId, String itemId, EDSPCartItem cartItem, FragmentActivity activity);
	
	public void startDetailPageYP(String cryptedSid, FragmentActivity activity);

	public void setSearchBarTitle(View v, String title, boolean isBackButtonVisible, boolean indexedTrackerVisible, FragmentActivity activity);
	
	public void analyticsPushData(Context context, Map<String, Object> dataLayer);

	public void openSearchBar(FragmentActivity activity);
}

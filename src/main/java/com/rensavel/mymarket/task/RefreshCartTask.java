package com.rensavel.mymarket.task;

import android.os.AsyncTask;

import com.rensavel.mymarket.adapter.CartMerchantExpandableAdapter;
import com.rensavel.mymarket.service.MyMarketClientImpl;

/**
 * Base of the tasks that change the cart: the subclass sends its change in doInBackground, and the
 * adapter then loads the cart again with the recomputed totals.
 */
public abstract class RefreshCartTask extends AsyncTask<Void, Void, String> {

	protected final String sessionId;
	protected final MyMarketClientImpl myMarketClient = new MyMarketClientImpl();
	private final CartMerchantExpandableAdapter adapter;

	public RefreshCartTask(String sessionId, CartMerchantExpandableAdapter adapter) {
		this.sessionId = sessionId;
		this.adapter = adapter;
	}

	@Override
	protected void onPostExecute(final String errorCode) {
		adapter.refreshCart();
	}
}

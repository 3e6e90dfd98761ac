/*
 * Sends a set of cart items to the market service for one session in the background and logs the
 * raw response. Back on the UI thread, it logs ok or ko depending on whether the background step
 * returned null.
 */
package com.rensavel.mymarket.task;

import android.os.AsyncTask;
import android.util.Log;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItems;

import com.rensavel.mymarket.service.MyMarketClientImpl;

public class AddItemTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "AddItemTask";

	private final String sessionId;
	private EDSPCartItems items;

	@SuppressWarnings("unused")
	private String errorCode;

	public AddItemTask(String sessionId, EDSPCartItems items) {
		this.sessionId = sessionId;
		this.items = items;
	}

	@Override
	protected String doInBackground(Void... params) {
		// A new client is created on each run, and the response is only logged, never passed on.
		MyMarketClientImpl myMarketClient = new MyMarketClientImpl();
		String response = myMarketClient.addItems(sessionId, items);
		if (response != null) {
			Log.i(TAG, "response:" + response);
		} else {
			Log.i(TAG, "cart NULL");
		}
		// TODO implement error code
		return null;
	}

	@Override
	protected void onPostExecute(final String errorCode) {
		if (errorCode == null) {
			Log.i(TAG, "ok");
		} else {
			Log.i(TAG, "ko");
		}
	}

	@Override
	protected void onCancelled() {
	}

}

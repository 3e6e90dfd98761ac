/*
 * Fetches the number of items in the session's cart in the background. Back on the UI thread, it
 * writes that number into the given TextView and makes the view visible.
 */
package com.rensavel.mymarket.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rensavel.mymarket.service.MyMarketClientImpl;

public class GetItemCountTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "GetItemCountTask";

	private final String sessionId;
	private final TextView view;
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground, so the value is ready when it is read.
	 */
	private Integer cartItemsCount;

	public GetItemCountTask(String sessionId, TextView view) {
		this.sessionId = sessionId;
		this.view = view;
	}

	@Override
	protected String doInBackground(Void... params) {
		MyMarketClientImpl myMarketClient = new MyMarketClientImpl();
		cartItemsCount = myMarketClient.getItemCount(sessionId);
		if (cartItemsCount != null) {
			Log.i(TAG, "response:" + cartItemsCount);
		} else {
			Log.i(TAG, "cart NULL");
		}
		// TODO implement error code
		return null;
	}

	@Override
	protected void onPostExecute(final String errorCode) {
		if (errorCode == null) {
			// A null or zero count leaves the view's text and visibility untouched, for example 0
			// keeps the view as it was while 3 shows "3".
			if (cartItemsCount != null && cartItemsCount > 0) {
				view.setText(cartItemsCount.toString());
				view.setVisibility(View.VISIBLE);
			}
			Log.i(TAG, "ok");
		} else {
			Log.i(TAG, "ko");
		}
	}

	@Override
	protected void onCancelled() {
	}

}

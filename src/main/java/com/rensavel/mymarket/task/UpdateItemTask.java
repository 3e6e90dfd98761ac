/*
 * Sends one changed cart item to the service for recalculation in the background and logs the
 * response. It relies on RefreshCartTask for the client, the session id and what happens
 * afterwards.
 */
package com.rensavel.mymarket.task;

import android.util.Log;

import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;

import com.rensavel.mymarket.adapter.CartMerchantExpandableAdapter;

public class UpdateItemTask extends RefreshCartTask {
	private static final String TAG = "UpdateItemTask";

	private EDSPCartItem item;

	public UpdateItemTask(EDSPCartItem item, String sessionId,
			CartMerchantExpandableAdapter adapter) {
		super(sessionId, adapter);
		this.item = item;
	}

	@Override
	protected String doInBackground(Void... params) {
		// call webservice for recalculating the item
		String response = myMarketClient.updateItem(sessionId, item);
		if (response != null) {
			Log.i(TAG, "response:" + response);
		} else {
			Log.i(TAG, "cart NULL");
		}
		// TODO implement error code
		return null;
	}

}

/*
 * Removes one merchant's product from the session's cart through the web service in the background
 * and logs the response. The client, the session id and the handling after execution come from
 * RefreshCartTask, which receives the session id and the adapter.
 */
package com.rensavel.mymarket.task;

import android.util.Log;

import com.rensavel.mymarket.adapter.CartMerchantExpandableAdapter;

public class DeleteItemTask extends RefreshCartTask {
	private static final String TAG = "DeleteItemTask";

	private final String productId;
	private final String merchantId;
	private CartMerchantExpandableAdapter adapter ;

	@SuppressWarnings("unused")
	private String errorCode;

	public DeleteItemTask(String productId, String merchantId, String sessionId,
			CartMerchantExpandableAdapter adapter) {
		super(sessionId, adapter);
		this.productId = productId;
		this.merchantId = merchantId;
		// The adapter is kept in this class as well as passed to the superclass constructor.
		this.adapter=adapter;
	}

	@Override
	protected String doInBackground(Void... params) {
		// call webservice for deleting the item
		String response = myMarketClient
				.deleteItem(sessionId, merchantId, productId);
		if (response != null) {
			Log.i(TAG, "response:" + response);
		} else {
			Log.i(TAG, "cart NULL");
		}
		// TODO implement error code
		return null;
	}

}

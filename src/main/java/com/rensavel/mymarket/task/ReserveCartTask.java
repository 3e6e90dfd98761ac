/*
 * Asks the market service to reserve the session's cart in the background. When a reservation
 * result comes back, it replaces the main container with a ConfirmationCartFragment built from the
 * session id and that result. The dialog passed in is dismissed at the end of onPostExecute
 * whether or not navigation happened.
 */
package com.rensavel.mymarket.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketReservationResult;

import com.rensavel.mymarket.R;
import com.rensavel.mymarket.activities.ConfirmationCartFragment;
import com.rensavel.mymarket.service.MyMarketClientImpl;

public class ReserveCartTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "ReserveCartTask";

	private final FragmentActivity activity;
	/**
	 * Written on the background thread and read in onPostExecute, where null means the service
	 * returned no result.
	 */
	private EDSPMyMarketReservationResult reservationResult = null;
	private final String sessionId;
	private final Dialog dialog;

	public ReserveCartTask(final String sessionId,
			final FragmentActivity activity, final Dialog dialog) {
		this.sessionId = sessionId;
		this.activity = activity;
		this.dialog = dialog;

	}

	@Override
	protected String doInBackground(Void... params) {
		MyMarketClientImpl myMarketClient = new MyMarketClientImpl();

		reservationResult = myMarketClient.reserveCart(sessionId);
		if (reservationResult != null) {
			Log.i(TAG, "response:" + reservationResult);
		} else {
			Log.i(TAG, "cart NULL");
		}
		// TODO implement error code
		return null;
	}

	@Override
	protected void onPostExecute(final String errorCode) {
		// Navigation needs both a null error code and a result, since without the result there is
		// nothing to give the confirmation fragment.
		if (errorCode == null && reservationResult != null) {
			ConfirmationCartFragment confirmationCartFragment = ConfirmationCartFragment
					.newInstance(sessionId, reservationResult);

			// load the next fragment (Confirmation page)
			FragmentTransaction fragmentTransaction = activity
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.mymarket_main_container,
					confirmationCartFragment);
			// The back stack entry lets back navigation return to the replaced screen.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			Log.i(TAG, "ok");
		} else {
			Log.i(TAG, "ko");
		}
		// Reached after both branches, so success and failure both close the dialog.
		dialog.dismiss();
	}

	@Override
	protected void onCancelled() {
	}

}

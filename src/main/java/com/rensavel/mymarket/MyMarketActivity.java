/*
 * Hosts the cart. onCreate puts a CartFragment in the main container, and the fragment lists cart
 * merchants through CartMerchantExpandableAdapter, using the session ID stored by SessionUtil. Its
 * reserve button collects each merchant's ID from the adapter's current items, logs the
 * reservation, shows a loading dialog and runs ReserveCartTask with the session ID and that
 * dialog.
 */
package com.rensavel.mymarket;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import at.rensavel.edsp.mymarket.api.model.EDSPCartMerchantItems;

import com.rensavel.mymarket.adapter.CartMerchantExpandableAdapter;
import com.rensavel.mymarket.task.ReserveCartTask;
import com.rensavel.mymarket.utils.AnalyticsUtil;
import com.rensavel.mymarket.utils.LoadingDialog;
import com.rensavel.mymarket.utils.SessionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart screen. Its container takes the cart first; the confirmation page and the conversation
 * replace it there.
 */
public class MyMarketActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymarket_frame);
		// Only on a fresh start: after recreation, the fragment manager restores the existing
		// CartFragment, and adding another would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.mymarket_main_container, new CartFragment()).commit();
		}
	}

	public static class CartFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_cart, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Set up here because the adapter needs both the activity and getView(), and both are
			// available once onCreateView has returned.
			super.onActivityCreated(savedInstanceState);
			final FragmentActivity activity = getActivity();
			final String sessionId = SessionUtil.readSessionInfo(SessionUtil.SESSION_ID, activity);
			ExpandableListView cartMerchantsListView = (ExpandableListView) getView().findViewById(R.id.cartMerchantsListView);
			final CartMerchantExpandableAdapter adapter = new CartMerchantExpandableAdapter(activity, this, cartMerchantsListView, sessionId);
			cartMerchantsListView.setAdapter(adapter);

			getView().findViewById(R.id.reservierenButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time, so the IDs reflect the adapter's items at that moment.
					List<String> sids = new ArrayList<String>();
					for (EDSPCartMerchantItems merchantItems : adapter.getCartMerchantItems()) {
						sids.add(merchantItems.getMerchant());
					}
					AnalyticsUtil.reserveCart(activity, sids);
					Dialog dialog = LoadingDialog.newInstance(activity);
					dialog.show();
					new ReserveCartTask(sessionId, activity, dialog).execute();
				}
			});
		}
	}
}

/*
 * Shows the result of a cart reservation. newInstance stores the session ID and the reservation
 * result as arguments. onCreateView lists the result's orders with the merchant name, reservation
 * number and formatted total in euros. Each row's menu button opens a ContextDialog for that
 * order, passing the session, an ID taken from the merchant's detail URL, the terms link, the
 * order and merchant IDs and the name, with the last flag false.
 */
package com.rensavel.mymarket.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrder;
import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketReservationResult;

import com.rensavel.mymarket.R;
import com.rensavel.mymarket.model.ContextDialog;
import com.rensavel.mymarket.utils.CommonUtil;

/**
 * Confirmation page after a reservation: one row per merchant order with its reservation number
 * and total, and the merchant menu, which here can also open the order's conversation.
 */
public class ConfirmationCartFragment extends Fragment {
	private static final String SESSION_ID = "sessionId";
	private static final String RESERVATION_RESULT = "reservationResult";

	/**
	 * Kept in the arguments rather than in fields, so the values survive the framework recreating
	 * the fragment; putSerializable requires the result to be Serializable.
	 */
	public static ConfirmationCartFragment newInstance(String sessionId, EDSPMyMarketReservationResult reservationResult) {
		ConfirmationCartFragment fragment = new ConfirmationCartFragment();
		Bundle args = new Bundle();
		args.putString(SESSION_ID, sessionId);
		args.putSerializable(RESERVATION_RESULT, reservationResult);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_confirmation_cart, container, false);
		final String sessionId = getArguments().getString(SESSION_ID);
		EDSPMyMarketReservationResult result = (EDSPMyMarketReservationResult) getArguments().getSerializable(RESERVATION_RESULT);

		ListView ordersListView = (ListView) view.findViewById(R.id.confirmationCartMerchantsListView);
		ordersListView.setAdapter(new ArrayAdapter<EDSPMyMarketOrder>(getActivity(), R.layout.confirmation_cart_item, result.getOrders()) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused when given; only a null row is inflated.
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.confirmation_cart_item, parent, false);
				}
				final EDSPMyMarketOrder order = getItem(position);
				((TextView) row.findViewById(R.id.cartMerchantNameText)).setText(order.getMerchantName());
				((TextView) row.findViewById(R.id.cartMerchantReservationNo)).setText(getString(R.string.reservationNo) + " " + order.getId());
				((TextView) row.findViewById(R.id.cartMerchantTotalPrice)).setText(CommonUtil.formatPrice(order.getTotalPrice()) + getString(R.string.euro));
				// The listener is reset on every bind, so a recycled row's button refers to the
				// order now shown at this position.
				row.findViewById(R.id.merchantMenuMore).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ContextDialog(getActivity(), sessionId, CommonUtil.getCryptedSidFromUrl(order.getMerchantDetailUrl()),
								order.getMerchantAgbLink(), order.getId(), order.getMerchant(), order.getMerchantName(), false).show();
					}
				});
				return row;
			}
		});
		return view;
	}
}

/*
 * Shows and extends the message thread of one MyMarket order. newInstance stores the session,
 * order, merchant ID, merchant name and a read-only flag as arguments. onCreateView sets the
 * title, hides the send bar when read-only and starts an OrderTask that fetches the order in the
 * background. Sending runs another OrderTask with the message, which posts it and then fetches the
 * order again, so the list is rebuilt from the fetched copy. Each result replaces the list
 * adapter, with merchant and customer messages inflated from different layouts.
 */
package com.rensavel.mymarket.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.rensavel.edsp.mymarket.api.model.EDSPMyMarketOrder;

import com.rensavel.mymarket.R;
import com.rensavel.mymarket.model.LibraryApplication;
import com.rensavel.mymarket.service.MyMarketClientImpl;
import com.rensavel.mymarket.utils.AnalyticsUtil;
import com.rensavel.mymarket.utils.CommonUtil;

/**
 * The messages of one order, the merchant's on the left and the customer's on the right. Unless
 * read-only, a message can be sent; the order is then loaded again.
 */
public class ConversationFragment extends Fragment {
	private static final String SESSION_ID = "sessionId";
	private static final String ORDER_ID = "orderId";
	private static final String MERCHANT_ID = "merchantId";
	private static final String MERCHANT_NAME = "merchantName";
	private static final String READ_ONLY = "readOnly";

	/**
	 * Kept as a field so the task's onPostExecute can set a new adapter on it.
	 */
	private ListView conversationListView;

	public static ConversationFragment newInstance(String sessionId, String orderId, String merchantId, String merchantName, boolean readOnly) {
		ConversationFragment fragment = new ConversationFragment();
		Bundle args = new Bundle();
		args.putString(SESSION_ID, sessionId);
		args.putString(ORDER_ID, orderId);
		args.putString(MERCHANT_ID, merchantId);
		args.putString(MERCHANT_NAME, merchantName);
		args.putBoolean(READ_ONLY, readOnly);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		final Bundle args = getArguments();
		((LibraryApplication) getActivity().getApplication()).setSearchBarTitle(view.findViewById(R.id.textView),
				args.getString(MERCHANT_NAME), true, false, getActivity());

		conversationListView = (ListView) view.findViewById(R.id.conversationListView);
		// Shown in place of the list while it has no messages.
		conversationListView.setEmptyView(view.findViewById(R.id.emptyConversation));

		final EditText sendMessageText = (EditText) view.findViewById(R.id.sendMessageText);
		view.findViewById(R.id.sendMessageLayout).setVisibility(args.getBoolean(READ_ONLY) ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.sendMessageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = sendMessageText.getText().toString().trim();
				// Blank or whitespace-only input is ignored. The field is cleared before the task
				// starts, so a second tap does not send the same text again.
				if (text.length() > 0) {
					sendMessageText.setText("");
					new OrderTask().execute(text);
					AnalyticsUtil.sendMessage(getActivity(), args.getString(MERCHANT_ID));
				}
			}
		});
		// Runs with no parameters, so doInBackground only loads the order.
		new OrderTask().execute();
		return view;
	}

	/** Sends the message given as parameter, if any, then loads the order. */
	private class OrderTask extends AsyncTask<String, Void, EDSPMyMarketOrder> {

		@Override
		protected EDSPMyMarketOrder doInBackground(String... message) {
			MyMarketClientImpl myMarketClient = new MyMarketClientImpl();
			String sessionId = getArguments().getString(SESSION_ID);
			String orderId = getArguments().getString(ORDER_ID);
			// The varargs array is empty for a plain load and holds one text after a send.
			if (message.length > 0) {
				myMarketClient.sendMessage(sessionId, orderId, message[0]);
			}
			return myMarketClient.getOrder(sessionId, orderId);
		}

		@Override
		protected void onPostExecute(EDSPMyMarketOrder order) {
			// Skipped when loading returned nothing, or when the fragment has left its activity in
			// the meantime, since building the adapter needs the activity.
			if (order == null || getActivity() == null) {
				return;
			}
			conversationListView.setAdapter(new ArrayAdapter<EDSPMyMarketOrder.Message>(getActivity(), 0, order.getMessages()) {
				@Override
				public View getView(int position, View row, ViewGroup parent) {
					EDSPMyMarketOrder.Message message = getItem(position);
					// Rows are never reused: each call inflates a fresh view, because the two
					// message kinds use different layouts and a recycled row could be of the other
					// kind.
					row = LayoutInflater.from(getContext()).inflate(message.isFromMerchant()
							? R.layout.conversation_message_merchant : R.layout.conversation_message_customer, parent, false);
					((TextView) row.findViewById(R.id.messageText)).setText(message.getText());
					((TextView) row.findViewById(R.id.messageDate)).setText(CommonUtil.formatDateTime(message.getDate()));
					return row;
				}
			});
		}
	}
}

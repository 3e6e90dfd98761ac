/*
 * Shows a title-less popup menu from the context_menu layout with up to three entries. One opens a
 * company detail page through the application, one opens the merchant's terms link in a browser,
 * and, when an order id is present, one replaces the main container with a conversation fragment.
 * The full constructor stores the session, merchant and order values and then wires the entries.
 * Each listener reads those fields at click time and dismisses the dialog afterwards. The
 * one-argument constructor only inflates the layout, so the fields stay null unless the full
 * constructor is used.
 */
package com.rensavel.mymarket.model;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rensavel.mymarket.R;
import com.rensavel.mymarket.activities.ConversationFragment;

public class ContextDialog extends Dialog {
	
	private FragmentActivity activity;
	
	private String sessionId;
	private String cryptedSid;
	
	private String merchantAgbLink;
	
	private String orderId;
	private String merchantId;
	private String merchantName;
	
	private boolean readOnly;

	public ContextDialog(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.context_menu);
	}
	
	public ContextDialog(FragmentActivity activity, String sessionId, String cryptedSid, String merchantAgbLink, String orderId, String merchantId, String merchantName, boolean readOnly) {
		this(activity);
		
		this.sessionId = sessionId;
		this.cryptedSid = cryptedSid;
		this.merchantAgbLink = merchantAgbLink;
		this.orderId = orderId;
		this.merchantId = merchantId;
		this.merchantName = merchantName;
		this.readOnly = readOnly;
		
		// The company and terms entries are always made visible, while the message entry keeps the
		// layout's own visibility unless an order id is given.
		setCompanyLink();
		setAgbsLink();
		if (orderId != null) {
			setSendMessageLink();
		}
	}
	
	public void setCompanyLink() {
		TextView companyLink = (TextView) findViewById(R.id.companyLink);
		
		companyLink.setVisibility(View.VISIBLE);
		
		companyLink.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				((LibraryApplication) activity.getApplication()).startDetailPageYP(cryptedSid, activity);	
				dismiss();
			}
			
		});
	}
	
	public void setAgbsLink() {
		TextView agbsLink = (TextView) findViewById(R.id.agbsLink);
		
		agbsLink.setVisibility(View.VISIBLE);
		
		agbsLink.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets the system pick whichever installed app handles the parsed URI.
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(merchantAgbLink));
				activity.startActivity(browserIntent);
				dismiss();
			}
			
		});
	}
	
	public void setSendMessageLink() {
		TextView sendMessageLink = (TextView) findViewById(R.id.sendMessageLink);
		
		sendMessageLink.setVisibility(View.VISIBLE);
		
		sendMessageLink.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				ConversationFragment conversationFragment = ConversationFragment.newInstance(sessionId, orderId, merchantId, merchantName, readOnly);
				
		        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		        fragmentTransaction.replace(R.id.mymarket_main_container, conversationFragment);
		        // addToBackStack lets Back pop the conversation and restore the fragment it
		        // replaced in the container.
		        fragmentTransaction.addToBackStack(null);
		        fragmentTransaction.commit();
		        
		        dismiss();
			}
			
		});
	}
}

/*
 * Shows the shopping cart as an expandable list with one group per merchant. Each group's children
 * are that merchant's items plus one final footer row with the merchant's article count and total
 * price. Building the adapter with an activity calls refreshCart, which shows a loading dialog and
 * runs GetCartTask. The task fetches the cart in the background, then on the UI thread refills the
 * shared cartMerchantItems list, switches the activity between cart and empty-cart views, fills
 * the grand totals, notifies the list and dismisses the dialog. Item rows start DeleteItemTask or
 * UpdateItemTask, handing them this adapter.
 */
package com.rensavel.mymarket.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import at.rensavel.edsp.mymarket.api.model.EDSPCart;
import at.rensavel.edsp.mymarket.api.model.EDSPCartItem;
import at.rensavel.edsp.mymarket.api.model.EDSPCartMerchantItems;

import com.rensavel.mymarket.R;
import com.rensavel.mymarket.model.ContextDialog;
import com.rensavel.mymarket.model.LibraryApplication;
import com.rensavel.mymarket.service.MyMarketClientImpl;
import com.rensavel.mymarket.task.DeleteItemTask;
import com.rensavel.mymarket.task.LoadImageTask;
import com.rensavel.mymarket.task.UpdateItemTask;
import com.rensavel.mymarket.utils.AnalyticsUtil;
import com.rensavel.mymarket.utils.CommonUtil;
import com.rensavel.mymarket.utils.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CartMerchantExpandableAdapter extends BaseExpandableListAdapter  {

	/**
	 * Group data, refilled in place by GetCartTask.onPostExecute through clear then addAll, so the
	 * instance returned by getCartMerchantItems stays the same across refreshes.
	 */
	private List<EDSPCartMerchantItems>  cartMerchantItems=new ArrayList<EDSPCartMerchantItems>();

	private FragmentActivity activity;

	private Fragment fragment;

	private String  sessionId;

	/**
	 * Loading dialog for the current refresh; each refreshCart replaces it and onPostExecute
	 * dismisses it.
	 */
	private Dialog dialog;

	private ExpandableListView expandableListView;

	private final String TAG_LOG="CartMerchant";

	/**
	 * Sets no activity, fragment, list view or session and starts no load.
	 */
	public CartMerchantExpandableAdapter(){

	}

	/**
	 * Stores the collaborators and starts loading at once, so the group list is empty until
	 * GetCartTask finishes.
	 */
	public CartMerchantExpandableAdapter(final FragmentActivity activity,Fragment fragment,
			final ExpandableListView expandableListView,
			final String sessionId){

		this.activity=activity;
		this.fragment=fragment;
		this.sessionId=sessionId;
		this.expandableListView=expandableListView;

		refreshCart();



	}

	/**
	 * Shows a dialog and starts an AsyncTask, so it has to be called on the UI thread; each call
	 * makes a new dialog and a new task.
	 */
	public void refreshCart(){
		dialog=LoadingDialog.newInstance(activity);
		dialog.show();
		GetCartTask cartTask = new GetCartTask(sessionId);
		cartTask.execute((Void) null);

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View view, final ViewGroup parent) {

		View childView;

		// Copies the merchant's items into an indexed list so childPosition can select one.
		List<EDSPCartItem> items=new ArrayList<EDSPCartItem>();

		final EDSPCartMerchantItems cartMerchant=cartMerchantItems.get(groupPosition);

		items.addAll(cartMerchant.getItems());

		// A merchant with n items has n+1 children, and the last one is the footer. Example: with
		// 2 items, positions 0 and 1 are item rows and position 2 is the footer.
		if (isLastChild==false){


			final EDSPCartItem item=items.get(childPosition);


			if (item!=null){
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new view is inflated on every call and the recycled view argument is ignored,
				// so listeners and the spinner tag always start fresh.
				childView = inflater.inflate(R.layout.cart_item, null);



				if (item.getThumbnailLink()!=null){
					final ImageView imageView = (ImageView) childView.findViewById(R.id.productPicture);

					// Loads the thumbnail asynchronously into this row's image view; rows without
					// a link keep the layout's default image.
					LoadImageTask loadImage=new LoadImageTask(imageView);
					loadImage.execute(item.getThumbnailLink());
				}

				// Derived from the merchant detail URL and passed on when the product name is
				// tapped.
				final String cryptedSid= CommonUtil.getCryptedSidFromUrl(cartMerchant.getMerchantDetailUrl());


				TextView productName=(TextView)childView.findViewById(R.id.productName);
				productName.setText(item.getName());

				productName.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						((LibraryApplication)activity.getApplication()).startDetailPageProduct(
								cartMerchant.getMerchantName(),cryptedSid,
								item,activity);

					}
				});

				TextView descriptionTextView=(TextView)childView.findViewById(R.id.productDescription);

				// Parts are joined with " - ". Example: manufacturer Acme and color red give
				// "<manufacturer label> Acme - <color label> red". If there is no manufacturer,
				// the text begins with the separator.
				StringBuilder description=new StringBuilder();

				final String splitterString=" - ";

				if (StringUtils.isNotEmpty(item.getManufacturer())){
					description.append(activity.getString(R.string.product_manufacturer)).append(" ").append(item.getManufacturer());
				}

				if (StringUtils.isNotEmpty(item.getColor())){
					description.append(splitterString).append(activity.getString(R.string.product_color)).append(" ").append(item.getColor());
				}

				if (StringUtils.isNotEmpty(item.getSize())){
					description.append(splitterString).append(activity.getString(R.string.product_size)).append(" ").append(item.getSize());
				}

				if (StringUtils.isNotEmpty(item.getArticleNumber())){
					description.append(splitterString).append(activity.getString(R.string.artikelnummer)).append(" ").append(item.getArticleNumber());
				}

				descriptionTextView.setText(description.toString());


				TextView unitPrice=(TextView)childView.findViewById(R.id.productUnitPrice);

				unitPrice.setText(CommonUtil.formatPrice(item.getPrice()) +  activity.getString(R.string.euro));

				TextView price=(TextView)childView.findViewById(R.id.cartItemPrice);

				// Line total is unit price times quantity, e.g. 2.50 × 3 = 7.50.
				BigDecimal priceProducts=item.getPrice().multiply(new BigDecimal(item.getQuantity()));

				price.setText(CommonUtil.formatPrice(priceProducts) + activity.getString(R.string.euro));

				TextView removeProductLink=(TextView)childView.findViewById(R.id.removeProductLink);

				removeProductLink.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						AlertDialog.Builder adb=new AlertDialog.Builder(activity);
						adb.setTitle(String.format(activity.getString(R.string.removeProduct),item.getName()));
						adb.setMessage(String.format(activity.getString(R.string.removeConfirmation),item.getName()));
						final int index=childPosition;
						adb.setNegativeButton(activity.getString(R.string.no), null);
						// The delete request and the analytics event happen only after the user
						// confirms; choosing no just closes the dialog.
						adb.setPositiveButton(activity.getString(R.string.yes),
								new AlertDialog.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								DeleteItemTask deleteItemTask=new DeleteItemTask(item.getId(),cartMerchant.getMerchant(),sessionId,CartMerchantExpandableAdapter.this);
								deleteItemTask.execute();

								AnalyticsUtil.removeFromCart(activity,item);
							}
						});
						adb.show();


					}
				});

				final Spinner quantitySpinner=(Spinner)childView.findViewById(R.id.cartItemQuantity);

				int spinnerPosition;
				// Quantity choices come from CommonUtil.getQuantityArray, and the current quantity
				// is matched as a string against those entries.
				final ArrayAdapter<String> adapter =
						new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, CommonUtil.getQuantityArray());
				quantitySpinner.setAdapter(adapter);

				//set the default according to value
				spinnerPosition = adapter.getPosition(String.valueOf(item.getQuantity()));

				quantitySpinner.setSelection(spinnerPosition);

				// the first selection event comes from the initial setSelection and is skipped
				quantitySpinner.setTag(Boolean.valueOf(true));

				// parent here is the spinner itself, so getTag reads the flag set just above.
				// While the flag is true the callback only flips it to false; after that, each
				// selection sends the chosen quantity.
				quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					public void onItemSelected(final AdapterView<?> parent, final View view,
							final int position, final long id) {
						if (parent.getTag() != null
								&& !(Boolean) parent.getTag())
						{
							final String quantityString=(String)quantitySpinner.getSelectedItem();
							updateQuatity(item,quantityString);
						}
						else
						{
							parent.setTag(Boolean.valueOf(false));
						}
					}

					public void onNothingSelected(final AdapterView<?> parent) {
						// nothing to do here
					}
				});



				childView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
			else
			{
				// A null item yields a null row view.
				childView = null;

			}

		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)activity. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			childView = inflater.inflate(R.layout.cart_merchant_footer, null);

			TextView merchantTotalArticle=(TextView)childView.findViewById(R.id.cartMerchantTotalArticle);
			// The count shown is the merchant's quantity value, not the number of item rows. It is
			// set only when the item list is non-null.
			if (cartMerchant.getItems()!=null){
				merchantTotalArticle.setText(String.valueOf(cartMerchant.getQuantity()));
			}

			TextView merchantTotalPrice=(TextView)childView.findViewById(R.id.cartMerchantTotalPrice);
			merchantTotalPrice.setText(CommonUtil.formatPrice(cartMerchant.getTotalPrice()) + activity.getString(R.string.euro));
		}

		return childView;
	}

	/**
	 * Changes the item object in place: clears both dates and sets the parsed quantity before
	 * handing the same object to UpdateItemTask.
	 */
	private void updateQuatity(final EDSPCartItem itemToUpdate,final String quantityString ) {
		itemToUpdate.setCreationDate(null);
		itemToUpdate.setChangeDate(null);
		itemToUpdate.setQuantity(Integer.parseInt(quantityString));

		UpdateItemTask updateItemTask=new UpdateItemTask(itemToUpdate,sessionId,CartMerchantExpandableAdapter.this);
		updateItemTask.execute();
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		// Indexes only item rows; the footer position has no entry in this list.
		List<EDSPCartItem> items=new ArrayList<EDSPCartItem>();

		items.addAll(cartMerchantItems.get(groupPosition).getItems());
		return items.get(childPosition);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Every child reports id 0, which goes with hasStableIds returning false.
		return 0;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// The extra child is the merchant footer row built in getChildView.
		return cartMerchantItems.get(groupPosition).getItems().size()+1;
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return cartMerchantItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return cartMerchantItems.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		// The group id is just its position, which changes when the list is refilled.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View view,
			final ViewGroup parent) {

		View groupView;
		// Unlike child rows, header views are reused when the list passes one in.
		if (view==null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			groupView = inflater.inflate(R.layout.cart_merchant_header, null);
		}else
		{
			groupView=view;
		}


		final EDSPCartMerchantItems items=cartMerchantItems.get(groupPosition);

		TextView title=(TextView) groupView.findViewById(R.id.cartMerchantNameText);

		title.setText(items.getMerchantName());

		final String cryptedSid= CommonUtil.getCryptedSidFromUrl(items.getMerchantDetailUrl());

		ImageView merchantMenuMore=(ImageView) groupView.findViewById(R.id.merchantMenuMore);

		// Registers the menu icon for the fragment's context menu each time the header is bound.
		fragment.registerForContextMenu(merchantMenuMore);

		merchantMenuMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// The tap opens a ContextDialog built from the session, the merchant's id taken
				// from its URL and the merchant's terms link.
				ContextDialog dialog = new ContextDialog(
						CartMerchantExpandableAdapter.this.activity,
						CartMerchantExpandableAdapter.this.sessionId,
						cryptedSid, items.getMerchantAgbLink(),
						null, null, null, false);

				dialog.show();

			}
		});



		// Binding a header expands its group, so every drawn group shows its items and footer.
		parent.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
		((ExpandableListView) parent).expandGroup(groupPosition);

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return false;
	}


	/**
	 * Returns the live list the adapter draws from, not a copy.
	 */
	public List<EDSPCartMerchantItems> getCartMerchantItems() {
		return cartMerchantItems;
	}


	/**
	 * An inner class, so it can reach the adapter's list, activity, dialog and
	 * notifyDataSetChanged.
	 */
	public class GetCartTask extends AsyncTask<Void, Void, String> {

		private final String sessionId;

		private EDSPCart cart;

		private String errorCode;

		GetCartTask(final String sessionId) {
			this.sessionId = sessionId;

		}

		/**
		 * Runs the web service call off the UI thread and stores the result in the cart field. It
		 * always returns null, so onPostExecute decides by cart alone.
		 */
		@Override
		protected String doInBackground(final Void... params) {

			MyMarketClientImpl webServiceClient=new MyMarketClientImpl();

			cart=webServiceClient.getCart(sessionId);

			if (cart!=null){
				Log.i(TAG_LOG, "cart"+ cart.getId());
			}
			else
			{
				Log.i(TAG_LOG, "cart NULL");
			}



			return null;
		}

		@Override
		protected void onPostExecute(final String errorCode) {

			// If no cart came back, the list and views stay as they were, but the dialog below is
			// still dismissed.
			if (errorCode==null && cart!=null)
			{


				cartMerchantItems.clear();

				if (cart.getCartItems()!=null)
				{
					cartMerchantItems.addAll(cart.getCartItems());
				}

				// A non-empty merchant list shows the list and header and hides the empty text. A
				// null or empty one shows the empty-cart text and wires its search button instead.
				if (cart.getCartItems()!=null && cart.getCartItems().isEmpty()==false)
				{
					View cartMerchantsListView=activity.findViewById(R.id.cartMerchantsListView);
					cartMerchantsListView.setVisibility(View.VISIBLE);

					View cartHeaderView=activity.findViewById(R.id.cartHeader);
					cartHeaderView.setVisibility(View.VISIBLE);

					View emptyCartTextView=activity.findViewById(R.id.emptyCartText);
					emptyCartTextView.setVisibility(View.GONE);

					TextView itemsCount=(TextView)activity.findViewById(R.id.cartTotalArticleCountText);
					int itemCount=0;
					// Sums each merchant's quantity. Example: merchants with 2 and 3 give "(5
					// <article label>):".
					for (EDSPCartMerchantItems items:cartMerchantItems){
						itemCount=itemCount+items.getQuantity();
					}
					itemsCount.setText("(" + itemCount + " " + activity.getString(R.string.article) + "):");

					TextView totalPrice=(TextView)activity.findViewById(R.id.cartTotalPriceText);

					totalPrice.setText(CommonUtil.formatPrice(cart.getTotalPrice()) + activity.getString(R.string.euro));

				}
				else
				{
					View cartMerchantsListView=activity.findViewById(R.id.cartMerchantsListView);
					cartMerchantsListView.setVisibility(View.GONE);

					View cartHeaderView=activity.findViewById(R.id.cartHeader);
					cartHeaderView.setVisibility(View.GONE);

					View emptyCartTextView=activity.findViewById(R.id.emptyCartText);
					emptyCartTextView.setVisibility(View.VISIBLE);

					Button openSearchBarButton=(Button)activity.findViewById(R.id.openSearchBarButton);
					openSearchBarButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(final View v) {


							((LibraryApplication)activity.getApplication()).openSearchBar(activity);


						}
					});
				}



				// Called after the list is refilled so the list view rebuilds its groups and
				// children.
				notifyDataSetChanged();
			}

			// Runs whether or not a cart was loaded, so the loading dialog always closes after a
			// completed task.
			dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
		}
	}



}

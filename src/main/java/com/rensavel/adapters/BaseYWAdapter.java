/*
 * Backs a result list with one row list: setAdvertisements inserts adverts at the front and
 * addItems appends pages of hits, so every position is absolute over both. getView numbers hits
 * after the adverts, colours each row by selection and advert status, and reports each bound row
 * to analytics. The click listener set up in the constructor reports the tap and passes the row
 * and its position to the DetailsListener. advertisementCount holds only the size of the last
 * advert list passed in, and getView uses it to tell adverts from hits.
 */
package com.rensavel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.analytics.gtm.mapper.GtmListing;
import com.rensavel.entity.Contact;
import com.rensavel.entity.Item;
import com.rensavel.listeners.DetailsListener;
import com.rensavel.utils.PagesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a yellow or white result list: the adverts first (unnumbered), then the hits numbered
 * from 1 as on the map. A tap on a row opens its details through the DetailsListener with the
 * row's absolute position.
 */
public class BaseYWAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<Item> rows = new ArrayList<Item>();
	/**
	 * Number of leading rows that are adverts; rows at this index and beyond are numbered hits.
	 */
	private int advertisementCount;
	/**
	 * Server's hit count over all pages, passed through to the listing analytics.
	 */
	private int total;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedBackground is called.
	 */
	private int selectedPosition = -1;

	public BaseYWAdapter(Activity activity, final DetailsListener detailsListener, ListView listView) {
		this.activity = activity;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer lies past the rows.
				if (position < rows.size()) {
					// The position sent here is absolute and counts the adverts too.
					AnalyticsFacade.sendListing(activity, rows.get(position), position, total, GtmListing.ListingEventType.REIHUNGSCLICK);
					detailsListener.onDetailsLoad(rows.get(position), position);
				}
			}
		});
	}

	public void setAdvertisements(List<Item> adverts) {
		// Inserting at index 0 keeps adverts ahead of any hits already added.
		rows.addAll(0, adverts);
		advertisementCount = adverts.size();
	}

	public void addItems(List<Item> items, int total) {
		rows.addAll(items);
		// Each page replaces the total with the value it carries.
		this.total = total;
	}

	public int getAdvertisementCount() {
		return advertisementCount;
	}

	public Item getItemByAbsolutePosition(int position) {
		return rows.get(position);
	}

	public void setSelectedBackground(int position) {
		selectedPosition = position;
		// Forces a rebind so that getView repaints the backgrounds.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Item getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.result_list_item, parent, false);
		Item item = rows.get(position);
		boolean advert = position < advertisementCount;
		if (advert) {
			// Runs on every bind, so a row scrolled back into view is reported again.
			AnalyticsFacade.sendPromotionListing(activity, item.getUid(), position);
		} else {
			AnalyticsFacade.sendListing(activity, item, position, total, GtmListing.ListingEventType.REIHUNGSVIEW);
		}
		((TextView) v.findViewById(R.id.title)).setText(advert ? item.getTitle() : (position - advertisementCount + 1) + ". " + item.getTitle());
		((TextView) v.findViewById(R.id.sub_title)).setText(getSubtitle(item));
		// Selection colour takes precedence over the advert colour.
		v.setBackgroundResource(position == selectedPosition ? R.color.result_row_selected
				: advert ? R.color.result_row_advert : android.R.color.transparent);
		return v;
	}

	/**
	 * The address line of a row: "street, zip city".
	 */
	protected String getSubtitle(Item item) {
		// Missing details or a missing contact both give an empty subtitle.
		Contact contact = item.getItemDetails() == null ? null : item.getItemDetails().getContact();
		if (contact == null) {
			return "";
		}
		String zipAndCity = PagesHelper.getZipAndCity(contact.getPostalCode(), contact.getCity());
		// A null or empty street leaves only the zip and city part.
		return contact.getStreet() == null || contact.getStreet().isEmpty() ? zipAndCity : contact.getStreet() + ", " + zipAndCity;
	}
}

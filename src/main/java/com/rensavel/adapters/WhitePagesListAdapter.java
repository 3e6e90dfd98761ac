/*
 * Extends the result row adapter so that, once a location is set, each row's address ends with the
 * distance to the item in kilometres.
 */
package com.rensavel.adapters;

import android.app.Activity;
import android.location.Location;
import android.widget.ListView;

import com.rensavel.RensavelLocationManager;
import com.rensavel.entity.Item;
import com.rensavel.listeners.DetailsListener;

/**
 * White pages rows; with a known location each address tells its distance.
 */
public class WhitePagesListAdapter extends BaseYWAdapter {

	private Location mLocation;

	public WhitePagesListAdapter(Activity activity, DetailsListener detailsListener, ListView listView) {
		super(activity, detailsListener, listView);
	}

	/**
	 * Affects only rows bound afterwards, because nothing here triggers a redraw.
	 */
	public void setmLocation(Location location) {
		mLocation = location;
	}

	@Override
	protected String getSubtitle(Item item) {
		String address = super.getSubtitle(item);
		// Without a location or item details, the plain address is returned.
		if (mLocation == null || item.getItemDetails() == null) {
			return address;
		}
		float meters = RensavelLocationManager.getDistanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),
				item.getItemDetails().getLatitude(), item.getItemDetails().getLongitude());
		// For example, 3200 metres gives "(3.2 km)", with the default locale's decimal mark.
		return String.format("%s (%.1f km)", address, meters / 1000);
	}
}

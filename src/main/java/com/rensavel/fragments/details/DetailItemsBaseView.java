/*
 * Helper holding a fragment and a details view holder, used to append rows to the holder's
 * property list.
 */
package com.rensavel.fragments.details;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.R;

/**
 * Adds icon-and-text rows, each after a separator, to a details page's property list.
 */
public class DetailItemsBaseView {

	protected final Fragment context;
	protected final DetailsFragmentBase.ViewHodler viewHolder;

	public DetailItemsBaseView(Fragment context, DetailsFragmentBase.ViewHodler viewHolder) {
		this.context = context;
		this.viewHolder = viewHolder;
	}

	/**
	 * Each call adds a separator and then the row, so even the first row has a separator above it.
	 * The row is returned so callers can add listeners or further content.
	 */
	protected View setItem(int imageId, String text) {
		LayoutInflater inflater = LayoutInflater.from(context.getActivity());
		// The separator is inflated against the list with attachToRoot false, so it gets the
		// LinearLayout's layout params and addView attaches it.
		viewHolder.propertyListLayout.addView(inflater.inflate(R.layout.separator, viewHolder.propertyListLayout, false));
		View row = inflater.inflate(R.layout.yd_property_item, viewHolder.propertyListLayout, false);
		((ImageView) row.findViewById(R.id.YDPropertyImage)).setImageResource(imageId);
		((TextView) row.findViewById(R.id.YDPropertyName)).setText(text);
		viewHolder.propertyListLayout.addView(row);
		return row;
	}

	/**
	 * This simply delegates to setItem. Because it is protected and not final, it can be
	 * overridden.
	 */
	protected View setItemAccordingToDevice(int imageId, String text) {
		return setItem(imageId, text);
	}
}

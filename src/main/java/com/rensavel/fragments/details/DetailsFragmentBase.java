/*
 * Builds one details page in onCreateView. It fills a ViewHodler from the layout, gets the item
 * through DetailsFragmentViewPager.getItems and the POSITION argument, sets the title and address,
 * and hands the holder to CommonActionViews for the remaining rows. The arguments must carry
 * POSITION and SOURCE_PAGE, plus whatever getItems reads.
 */
package com.rensavel.fragments.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.Item;
import com.rensavel.fragments.MapFragment;

import java.util.Locale;

/**
 * One details page: title, address and the property rows of the item at the POSITION argument.
 */
public class DetailsFragmentBase extends Fragment {

	public static class ViewHodler {
		public TextView title;
		public TextView address;
		public LinearLayout categoriesLayout;
		public LinearLayout propertyListLayout;
	}

	protected Item item;
	protected ViewHodler viewHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.details_fragment, container, false);
		viewHolder = new ViewHodler();
		viewHolder.title = (TextView) v.findViewById(R.id.title);
		viewHolder.address = (TextView) v.findViewById(R.id.sub_title);
		viewHolder.categoriesLayout = (LinearLayout) v.findViewById(R.id.details_categories);
		viewHolder.propertyListLayout = (LinearLayout) v.findViewById(R.id.details_property_list);

		// POSITION indexes the list that getItems returns, and an out-of-range value throws
		// IndexOutOfBoundsException.
		int position = getArguments().getInt(DetailsFragmentViewPager.POSITION);
		item = DetailsFragmentViewPager.getItems((RensavelApplication) getActivity().getApplication(), getArguments()).get(position);
		// The analytics event is sent whenever the view is created, so a recreated page counts
		// again.
		AnalyticsFacade.sendDetailView(getActivity(), item.getUid());
		MapFragment.TitleHolder holder = new MapFragment.TitleHolder(item, null);
		viewHolder.title.setText(holder.getHolderTitle());
		viewHolder.address.setText(holder.getPositionString());
		// SOURCE_PAGE must be present, because toLowerCase on null throws. Locale.ROOT keeps the
		// lowercasing independent of the device language.
		String cameFrom = getArguments().getString(DetailsFragmentViewPager.SOURCE_PAGE).toLowerCase(Locale.ROOT);
		new CommonActionViews(this, viewHolder).setView(new ItemDetails(item, position, cameFrom));
		return v;
	}
}

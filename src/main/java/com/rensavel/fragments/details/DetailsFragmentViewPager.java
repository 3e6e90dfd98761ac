/*
 * Opens a swipeable run of details pages. createBundle packs the page type, source page and start
 * position, or one fixed item. getItems rebuilds the item list from those arguments or from the
 * current tab, and onCreateView sizes the pager by that list and gives each page a copy of the
 * arguments with its own POSITION. Yellow pages bundles get DetailsFragmentYellowPages pages;
 * other bundles get DetailsFragmentBase pages.
 */
package com.rensavel.fragments.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.Channel;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the current tab's items, numbered as the map numbers its markers: adverts, the
 * category banner, then the list items.
 */
public class DetailsFragmentViewPager extends Fragment {

	public enum FromPage {
		LIST, MAP
	}

	public static final String SOURCE_PAGE = "SOURCE_PAGE";
	static final String PAGE_TYPE = "PAGE_TYPE";
	static final String POSITION = "POSITION";
	static final String ITEM = "ITEM";

	public static Bundle createBundle(PagesTypes pageType, FromPage fromPage, int position) {
		Bundle b = new Bundle();
		b.putString(PAGE_TYPE, pageType.name());
		b.putString(SOURCE_PAGE, fromPage.name());
		b.putInt(POSITION, position);
		return b;
	}

	/** The details page of one item alone, e.g. a company opened from the MyMarket cart. */
	public static Bundle createBundle(Item item) {
		// The list for an ITEM bundle holds only that item, so the start position is 0.
		Bundle b = createBundle(PagesTypes.YELLOW_PAGES, FromPage.MAP, 0);
		b.putSerializable(ITEM, item);
		return b;
	}

	static List<Item> getItems(RensavelApplication app, Bundle args) {
		List<Item> items = new ArrayList<Item>();
		if (args.containsKey(ITEM)) {
			items.add((Item) args.getSerializable(ITEM));
			return items;
		}
		PagesResponse data = app.getPagesResponseForCurrentTab();
		Channel channel = data == null ? null : data.getChannel();
		// A missing response, channel or item list gives an empty list, and so a pager with no
		// pages.
		if (channel == null || channel.getItems() == null) {
			return items;
		}
		// Order matters here: with two adverts and a banner, the first list item sits at index 3,
		// as its map marker does.
		if (channel.getChannelInfo() != null) {
			items.addAll(channel.getChannelInfo().getMobsponAdvertisements());
			if (channel.getChannelInfo().getCategotyBanner() != null) {
				items.add(channel.getChannelInfo().getCategotyBanner());
			}
		}
		items.addAll(channel.getItems());
		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.details_view_pager, container, false);
		// Counted once; getCount keeps returning this value even if the tab's data changes later.
		final int count = getItems((RensavelApplication) getActivity().getApplication(), getArguments()).size();
		final boolean yellow = PagesTypes.valueOf(getArguments().getString(PAGE_TYPE)) == PagesTypes.YELLOW_PAGES;
		pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment page = yellow ? new DetailsFragmentYellowPages() : new DetailsFragmentBase();
				// Copying keeps PAGE_TYPE, SOURCE_PAGE and any ITEM; only POSITION becomes the
				// page's index.
				Bundle b = new Bundle(getArguments());
				b.putInt(POSITION, position);
				page.setArguments(b);
				return page;
			}

			@Override
			public int getCount() {
				return count;
			}
		});
		pager.setCurrentItem(getArguments().getInt(POSITION));
		return pager;
	}
}

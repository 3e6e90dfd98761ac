/*
 * Yellow pages list over the application's stored yellow response. onViewCreated first lets the
 * base read that response, then builds the holder, adapter and scroll listener, and then binds the
 * first page with setData. When the end of the list comes into view, the scroll listener asks the
 * activity for the next page, using the number of hits loaded as the offset. The base listener
 * feeds each new page back through setData and appends it to the stored response.
 */
package com.rensavel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.adapters.BaseYWAdapter;
import com.rensavel.entity.Channel;
import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.listeners.DetailsContract;
import com.rensavel.listeners.DetailsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Yellow pages result list: the adverts and the category banner first, then the numbered hits, as
 * the map numbers its markers.
 */
public class ResultYellowPagesListFragment extends ResultListFragmentBase implements DetailsListener, DetailsContract {

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// This runs setPagesResponse, which reads the yellow response, before the views below
		// exist. setData must run after the adapter is set up.
		super.onViewCreated(v, savedInstanceState);
		mViewHolder = new ViewHolder();
		mViewHolder.listView = (ListView) v.findViewById(android.R.id.list);
		mViewHolder.listView.setEmptyView(v.findViewById(R.id.no_result));
		mViewHolder.listFooterLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_footer, null, false);
		// The footer is added before setAdapter, which older ListView versions require.
		mViewHolder.listView.addFooterView(mViewHolder.listFooterLoadingView);
		mViewHolder.listAdapter = new BaseYWAdapter(getActivity(), this, mViewHolder.listView);
		mViewHolder.listView.setAdapter(mViewHolder.listAdapter);
		mViewHolder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Hits loaded is the adapter's count less its advertisement rows. For example, 3
				// adverts and 13 rows give 10, which is also the offset sent for the next page.
				int loaded = mViewHolder.listAdapter.getCount() - getAdvtAndYellowCount();
				// A load starts only when rows are on screen, at least 10 hits are in, paging has
				// not ended, no load is running and the last row of totalItemCount is visible.
				// totalItemCount includes the footer.
				if (visibleItemCount == 0 || loaded < 10 || hasNoResult || isLoadingMore
						|| firstVisibleItem + visibleItemCount < totalItemCount) {
					return;
				}
				// The flag is set before the request, so scroll callbacks during the load return
				// early. The base listener clears it on success or failure.
				isLoadingMore = true;
				// Only one listener is set in onAttach, chosen by the same tablet flag, so the
				// branch must match it.
				if (getResources().getBoolean(R.bool.isTablet)) {
					rensavelTabletActionsListner.loadMorePages(getOnCompleteLoadPagesListener(), PagesTypes.YELLOW_PAGES, loaded);
				} else {
					rensavelActionsListner.loadMorePages(getOnCompleteLoadPagesListener(), PagesTypes.YELLOW_PAGES, loaded);
				}
				showFooter(true);
			}
		});
		setData();
	}

	@Override
	public void setPagesResponse() {
		// The stored response is read on every call, so a new search is picked up. It can be null,
		// which setData treats as nothing to show.
		pagesResponse = ((RensavelApplication) getActivity().getApplication()).getYellowPagesResponseData();
		super.setPagesResponse();
	}

	/**
	 * Each call adds the hits of pagesResponse; the adverts and the banner only come with the first page.
	 */
	@Override
	protected void setData() {
		Channel channel = pagesResponse == null ? null : pagesResponse.getChannel();
		if (channel == null) {
			return;
		}
		// An empty adapter marks the first page. The advert list is copied, so adding the banner
		// leaves the channel's own list unchanged.
		if (mViewHolder.listAdapter.getCount() == 0 && channel.getChannelInfo() != null) {
			List<Item> adverts = new ArrayList<Item>(channel.getChannelInfo().getMobsponAdvertisements());
			if (channel.getChannelInfo().getCategotyBanner() != null) {
				adverts.add(channel.getChannelInfo().getCategotyBanner());
			}
			mViewHolder.listAdapter.setAdvertisements(adverts);
		}
		// Later pages reach here through the base listener with only their own hits, so items are
		// appended rather than replaced.
		mViewHolder.listAdapter.addItems(channel.getItems(), channel.getChannelExt().getTotal());
		mViewHolder.listAdapter.notifyDataSetChanged();
		showFooter(false);
		// The tab fragment is looked up in the activity's manager and may be absent. When it is
		// present, its yellow label gets this channel's total.
		PagesTabFragment tabs = (PagesTabFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PagesTabFragment.TAG);
		if (tabs != null) {
			tabs.setTabCount(PagesTypes.YELLOW_PAGES, channel.getChannelExt().getTotal());
		}
	}

	@Override
	public void onDetailsLoad(Item item, int counter) {
		// On a tablet the activity opens the details. On a phone, DetailsActivity starts with a
		// bundle holding the page type, the LIST source and the counter.
		if (getResources().getBoolean(R.bool.isTablet)) {
			rensavelTabletActionsListner.openDetails(PagesTypes.YELLOW_PAGES, item, counter);
		} else {
			Bundle bundle = DetailsFragmentViewPager.createBundle(PagesTypes.YELLOW_PAGES, DetailsFragmentViewPager.FromPage.LIST, counter);
			DetailsActivity.startDetailsActivity(getActivity(), bundle);
		}
	}

	@Override
	public Item getItemByAbsolutePosition(int position) {
		return mViewHolder.listAdapter.getItemByAbsolutePosition(position);
	}

	@Override
	public int getAdvtAndYellowCount() {
		return mViewHolder.listAdapter.getAdvertisementCount();
	}
}

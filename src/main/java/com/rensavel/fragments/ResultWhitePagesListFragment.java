/*
 * Lists white-pages results, or a branch's results when setIsBranch(true) was called, in a
 * ListView filled from the response held by the application object. More pages are requested while
 * scrolling. Tapping an item opens details through the tablet action listener or through
 * DetailsActivity. On resume the branch response is published to the application and the map
 * fragment's POI data is rebuilt; on pause that response is kept or cleared depending on device
 * type. On tablets it also saves and restores the action bar radio selection, so setIsBranch must
 * be called before the fragment is attached for onAttach to see it.
 */
package com.rensavel.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.rensavel.RensavelApplication;
import com.rensavel.Logger;
import com.rensavel.R;
import com.rensavel.activities.DetailsActivity;
import com.rensavel.adapters.BaseYWAdapter;
import com.rensavel.adapters.WhitePagesListAdapter;
import com.rensavel.entity.Channel;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.listeners.DetailsContract;
import com.rensavel.listeners.DetailsListener;
import com.rensavel.listeners.tablet.ExpandListener;

import java.util.Arrays;
import java.util.List;

public class ResultWhitePagesListFragment extends ResultListFragmentBase implements DetailsListener, ExpandListener, DetailsContract {
	public static final String TAG = ResultWhitePagesListFragment.class.getSimpleName();

	/**
	 * Radio id saved in onAttach for tablet branch lists. A value of 0 means nothing was saved,
	 * and onStop then skips the restore.
	 */
	private int spinnerCheckedId;
	private Location mCurrentLocation;
	private SpinnerAdapter spinnerAdapter;
	private boolean isBranch = false;
	
	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		if(getResources().getBoolean(R.bool.isTablet)&&isBranch) {
			// The current radio selection is saved before the yellow-pages state is removed, and
			// onStop checks it again.
			spinnerCheckedId = rensavelTabletActionsListner.getActionBarViewHolder().getRadioGroup().getCheckedRadioButtonId();
			rensavelTabletActionsListner.removeYellowPagesState();
		}
	}

	@Override
	public Item getItemByAbsolutePosition(int position) {
		BaseYWAdapter adapter = mViewHolder.listAdapter;
		return adapter.getItemByAbsolutePosition(position);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(getResources().getBoolean(R.bool.isTablet)&&isBranch) {
			if (spinnerCheckedId != 0){
				rensavelTabletActionsListner.getActionBarViewHolder().getRadioGroup().check(spinnerCheckedId);
				rensavelTabletActionsListner.restoreStates();
			}  
		}
	}
	
	@Override
	public void selectListViewItem(int _position) {
		mViewHolder.listView.setSelection(_position);
		// Scrolls to the row and also marks it with the selected background in the adapter.
		mViewHolder.listAdapter.setSelectedBackground(_position);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		initView(v);
		// initView must run first, because setData writes into the adapter that initView creates.
		setData();
	}

	protected void initView(View v) {
		mViewHolder = new ViewHolder();
		mViewHolder.listView = (ListView) v.findViewById(android.R.id.list);
		mViewHolder.listView.setEmptyView(v.findViewById(R.id.no_result));

		mViewHolder.listHeaderAmount = (LinearLayout) v.findViewById(R.id.result_amount);

		// add our footer for loading indicator.
		mViewHolder.listFooterLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_footer, null, false);
		// The footer is added before setAdapter; older ListView versions accept footers only
		// before an adapter is set.
		mViewHolder.listView.addFooterView(mViewHolder.listFooterLoadingView);

		// set adapter.
		mViewHolder.listAdapter = new WhitePagesListAdapter(getActivity(), this, mViewHolder.listView);
		mViewHolder.listView.setAdapter(mViewHolder.listAdapter);
		((WhitePagesListAdapter) mViewHolder.listAdapter).setmLocation(mCurrentLocation);

		// listen for scrolling.
		mViewHolder.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount == 0)
					return;
				// Paging starts only once the adapter holds at least 10 rows, so short result
				// lists never ask for more.
				if(mViewHolder.listAdapter.getCount() < 10) {
					return;
				}
				// True when the last visible row reaches the end. Example: first visible 15 plus 6
				// visible gives 21, which is at least a total of 21, so more are loaded.
				final boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				if (!hasNoResult&&!isLoadingMore && loadMore) {
					// Set before the request so that later scroll events do not start a second
					// load. The current adapter count is passed as the offset.
					isLoadingMore = true;
					if(getResources().getBoolean(R.bool.isTablet)) {
						rensavelTabletActionsListner.loadMorePages(getOnCompleteLoadPagesListener(), PagesTypes.WHITE_PAGES, mViewHolder.listAdapter.getCount());
					} else {
						rensavelActionsListner.loadMorePages(getOnCompleteLoadPagesListener(), PagesTypes.WHITE_PAGES, mViewHolder.listAdapter.getCount());
					}
					showFooter(true);
				}
			}
		});

		if (getResources().getBoolean(R.bool.isTablet)) {
			mViewHolder.expandButton = (Button) v.findViewById(R.id.showHideSubview);
			mViewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onContract();
				}
			});
		}

	}
	
	@Override
	public void setPagesResponse() {
		if(isBranch) {
			// Branch lists read the branch response; all others read the white-pages response from
			// the application.
			pagesResponse = ((RensavelApplication) getActivity().getApplication()).getBranchPagesResponse();
		} else {
		    pagesResponse = ((RensavelApplication) getActivity().getApplication()).getWhitePagesResponseData();
		}
		super.setPagesResponse();
	}
	
	@Override
	public void onDetailsLoad(Item item,int counter) {
		if (getResources().getBoolean(R.bool.isTablet)) {
			rensavelTabletActionsListner.openDetails(PagesTypes.WHITE_PAGES, item, counter);
		} else {
			// On phones the details screen is opened from a bundle that marks the list as its
			// origin and carries the tapped counter.
			Bundle bundle = DetailsFragmentViewPager.createBundle(PagesTypes.WHITE_PAGES, DetailsFragmentViewPager.FromPage.LIST, counter);
			DetailsActivity.startDetailsActivity(getActivity(), bundle);
		}

	}

	

	@Override
	protected void setData() {
		PagesResponse data = pagesResponse;
		if(data != null && data.getChannel() != null) {
			Logger.logi(TAG, "getWhitePages#, data = " + Arrays.asList(data));
			Channel channel = data.getChannel();
			List<Item> items = channel.getItems();
			((WhitePagesListAdapter)mViewHolder.listAdapter).addItems(items, channel.getChannelExt().getTotal());
			mViewHolder.listAdapter.notifyDataSetChanged();
			showFooter(false);
			if(!getResources().getBoolean(R.bool.isTablet)){
                if(channel != null) {
                	// On phones the same total also updates the white-pages tab count, if the tab
                	// fragment is present.
                	int totalItems = channel.getChannelExt().getTotal();
                	
                	Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PagesTabFragment.TAG);
    				if(fragment != null) {
    					((PagesTabFragment) fragment).setTabCount(PagesTypes.WHITE_PAGES, totalItems);
    				}
                }

			}
		}
	}
	
	@Override
	public void onExpand() {
		// Expanding shows this fragment again and hides the tablet expand button; onContract does
		// the reverse.
		getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
		rensavelTabletActionsListner.hideExpandButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume publishes the branch, or clears it for non-branch lists, and refreshes the
		// map.
		refreshBranch(true);
	}
	
	@Override
	public void onPause() {
		// On pause a tablet clears the branch, while a phone keeps it in the application until
		// onDestroy clears it.
		if(getResources().getBoolean(R.bool.isTablet)) {
			refreshBranch(false);
		} else {
			refreshBranch(true);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(!getResources().getBoolean(R.bool.isTablet)) {
			((RensavelApplication) getActivity().getApplication()).setBranchResponse(null);
		}
		super.onDestroy();
	}
	
	/**
	 * put the current branch into the application for the POIController to access it
	 * @param updateData true to store the branch (if this is a branch list), false to clear it
	 */
	private void refreshBranch(boolean updateData) {
		RensavelApplication application = (RensavelApplication) getActivity().getApplication();
		
		// Non-branch lists always clear the stored branch, whatever updateData is.
		if(updateData && isBranch) {
			application.setBranchResponse(pagesResponse);	
		} else {
			application.setBranchResponse(null);
		}
		
		// reset the map's POI data to the current branch.
		MapFragment mapFragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
		// The map is refreshed only when a fragment with the map tag is present in the manager.
		if(mapFragment != null) {
			mapFragment.resetPOIControllerToNewData();
		}
	}

	@Override
	public void onContract() {
		getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
		rensavelTabletActionsListner.showExpandButton();
	}
	
	public void setIsBranch(boolean b){
		this.isBranch = b;
	}

	@Override
	public int getAdvtAndYellowCount() {
		// This white-pages list always reports 0.
		return 0;
	}
	
}

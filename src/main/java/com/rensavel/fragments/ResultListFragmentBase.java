package com.rensavel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensavel.R;
import com.rensavel.adapters.BaseYWAdapter;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.listeners.OnCompleteLoadPagesListener;
import com.rensavel.listeners.RensavelActionsListner;
import com.rensavel.listeners.tablet.RensavelTabletActionsListner;

import java.util.ArrayList;
import java.util.List;

/**
 * A result list over a stored PagesResponse. Subclasses pick the response (setPagesResponse) and
 * bind it (setData); the pages loaded on scrolling are added to the stored response, so the map and
 * the details see them too, until the server's total is reached.
 */
public abstract class ResultListFragmentBase extends Fragment {

	protected ViewHolder mViewHolder;
	protected PagesResponse pagesResponse;
	protected boolean hasNoResult;
	protected boolean isLoadingMore;
	protected RensavelActionsListner rensavelActionsListner;
	protected RensavelTabletActionsListner rensavelTabletActionsListner;

	protected static class ViewHolder {
		ListView listView;
		LinearLayout listHeaderAmount;
		View listFooterLoadingView;
		BaseYWAdapter listAdapter;
		Button expandButton;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity.getResources().getBoolean(R.bool.isTablet)) {
			rensavelTabletActionsListner = (RensavelTabletActionsListner) activity;
		} else {
			rensavelActionsListner = (RensavelActionsListner) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.result_list_fragment, container, false);
		v.findViewById(R.id.showHideSubview).setVisibility(getResources().getBoolean(R.bool.isTablet) ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setPagesResponse();
	}

	/**
	 * Subclasses set pagesResponse first. Paging ends at once when the response holds every hit or has no channel.
	 */
	public void setPagesResponse() {
		isLoadingMore = false;
		hasNoResult = pagesResponse == null || isComplete(pagesResponse);
	}

	protected abstract void setData();

	public void selectListViewItem(int position) {
		mViewHolder.listView.setSelection(position);
		mViewHolder.listAdapter.setSelectedBackground(position);
	}

	protected void showFooter(boolean show) {
		mViewHolder.listFooterLoadingView.findViewById(R.id.progress_loading_wheel).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected OnCompleteLoadPagesListener getOnCompleteLoadPagesListener() {
		return new OnCompleteLoadPagesListener() {
			@Override
			public void onPagesLoaded(PagesResponse response) {
				// The list may have been left while the page was loading.
				if (getActivity() == null) {
					return;
				}
				PagesResponse stored = pagesResponse;
				// A page without a channel has no more items.
				List<Item> newItems = response.getChannel() == null ? new ArrayList<Item>() : response.getChannel().getItems();
				pagesResponse = response;
				setData();
				pagesResponse = stored;
				stored.getChannel().getItems().addAll(newItems);
				isLoadingMore = false;
				hasNoResult = newItems.isEmpty() || isComplete(stored);
			}

			@Override
			public void onPagesLoadFailed(RensavelError error) {
				isLoadingMore = false;
				showFooter(false);
			}
		};
	}

	private static boolean isComplete(PagesResponse response) {
		return response.getChannel() == null || response.getChannel().getItems().size() >= response.getChannel().getChannelExt().getTotal();
	}
}

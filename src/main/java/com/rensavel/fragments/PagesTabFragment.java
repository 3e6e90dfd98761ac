package com.rensavel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.BaseActivity;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;

/**
 * The yellow and the white tab, each labelled with its server total, over the list of the current
 * page type. The lists live in the activity's fragment manager, where they find this fragment by TAG.
 */
public class PagesTabFragment extends Fragment {

	public static final String TAG = PagesTabFragment.class.getSimpleName();

	private Button yellowTab;
	private Button whiteTab;
	private PagesTypes shownType;
	private PagesResponse shownResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pages_tab_fragment, container, false);
		yellowTab = (Button) v.findViewById(R.id.tab_yellow_pages);
		whiteTab = (Button) v.findViewById(R.id.tab_white_pages);
		yellowTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(PagesTypes.YELLOW_PAGES);
			}
		});
		whiteTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(PagesTypes.WHITE_PAGES);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showCurrentTab();
	}

	/**
	 * Rebuilds the list when the page type or the results changed since it was shown (switched on
	 * the map, or a new search).
	 */
	public void showCurrentTab() {
		RensavelApplication app = (RensavelApplication) getActivity().getApplication();
		PagesTypes type = app.getCurrentPageType() == PagesTypes.WHITE_PAGES ? PagesTypes.WHITE_PAGES : PagesTypes.YELLOW_PAGES;
		if (type != shownType || app.getPagesResponse(type) != shownResponse) {
			showTab(type);
		}
	}

	private void showTab(PagesTypes type) {
		RensavelApplication app = (RensavelApplication) getActivity().getApplication();
		app.setCurrentPageType(type);
		shownType = type;
		shownResponse = app.getPagesResponse(type);
		setTabCount(PagesTypes.YELLOW_PAGES, getTotal(app.getYellowPagesResponseData()));
		setTabCount(PagesTypes.WHITE_PAGES, getTotal(app.getWhitePagesResponseData()));
		yellowTab.setSelected(type == PagesTypes.YELLOW_PAGES);
		whiteTab.setSelected(type == PagesTypes.WHITE_PAGES);
		Fragment list = type == PagesTypes.WHITE_PAGES ? new ResultWhitePagesListFragment() : new ResultYellowPagesListFragment();
		getFragmentManager().beginTransaction().replace(R.id.pages_tab_content, list).commit();
		((BaseActivity) getActivity()).changeTab();
	}

	public void setTabCount(PagesTypes type, int count) {
		if (type == PagesTypes.WHITE_PAGES) {
			whiteTab.setText(getString(R.string.tab_white_pages, count));
		} else {
			yellowTab.setText(getString(R.string.tab_yellow_pages, count));
		}
	}

	private static int getTotal(PagesResponse response) {
		return response == null ? 0 : response.getChannel().getChannelExt().getTotal();
	}
}

/*
 * onCreateView finds the header views and wires their clicks, and onResume refreshes the cart
 * count and consumes the one-shot OPEN_SEARCH_BAR extra. updateText reads the saved what and where
 * from the default preferences, and pagesChanged reads the application's current page type and
 * stored response. openSearchBar adds SearchBarFragment as an overlay and hides the search button
 * until restoreActionButton brings it back. The host activity must implement
 * RensavelActionsListner, because the switch and settings clicks cast it.
 */
package com.rensavel.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.PagesResponse;
import com.rensavel.enums.PagesTypes;
import com.rensavel.listeners.RensavelActionsListner;
import com.rensavel.mymarket.MyMarketActivity;
import com.rensavel.mymarket.task.GetItemCountTask;
import com.rensavel.mymarket.utils.SessionUtil;

/**
 * The phone header: the current what and where (a tap or the search button opens SearchBarFragment),
 * the page type shown with its server total, the list/map switch and the settings button.
 */
public class HeaderBarFragment extends Fragment {

	/** Intent extra: the activity opens the search bar when it comes to the front (RensavelApplication.openSearchBar). */
	public static final String OPEN_SEARCH_BAR = "open_search_bar";

	private TextView whatText;
	private TextView whereText;
	private TextView pagesTypeText;
	private Button searchButton;
	private Button switchButton;
	private Button settingsButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.header_bar_fragment, container, false);
		whatText = (TextView) v.findViewById(R.id.header_what);
		whereText = (TextView) v.findViewById(R.id.header_where);
		pagesTypeText = (TextView) v.findViewById(R.id.header_pages_type);
		searchButton = (Button) v.findViewById(R.id.header_search);
		switchButton = (Button) v.findViewById(R.id.header_switch);
		settingsButton = (Button) v.findViewById(R.id.header_settings);

		// One listener is shared, so a tap on the text area and a tap on the search button both
		// open the same bar.
		View.OnClickListener openSearchBar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearchBar();
			}
		};
		v.findViewById(R.id.header_search_texts).setOnClickListener(openSearchBar);
		searchButton.setOnClickListener(openSearchBar);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction comes from whether a MapFragment is in the fragment manager, not
				// from a stored flag.
				if (isOnMap()) {
					getActionsListener().switchToTabs();
				} else {
					getActionsListener().switchToMap();
				}
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActionsListener().showSettingsDialog();
			}
		});
		v.findViewById(R.id.header_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				startActivity(new Intent(getActivity(), MyMarketActivity.class));
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showCartCount(getActivity(), (TextView) getView().findViewById(R.id.header_cart_count));
		if (getActivity().getIntent().getBooleanExtra(OPEN_SEARCH_BAR, false)) {
			// The extra is removed before the bar opens, so a later resume with the same intent
			// does not open the bar again.
			getActivity().getIntent().removeExtra(OPEN_SEARCH_BAR);
			openSearchBar();
		}
	}

	/**
	 * The count shows only when the cart has items; GetItemCountTask leaves the view as it is
	 * otherwise, so it is hidden first.
	 */
	public static void showCartCount(FragmentActivity activity, TextView count) {
		count.setVisibility(View.GONE);
		// The session id is read from the stored session info on every call, so a changed session
		// is picked up on the next resume.
		new GetItemCountTask(SessionUtil.readSessionInfo(SessionUtil.SESSION_ID, activity), count).execute();
	}

	/**
	 * Called by the header's owner when its views exist: BaseActivity.onResume.
	 */
	public void updateText() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// When nothing has been saved yet, both defaults are empty strings, so the header shows
		// blank fields.
		setSearchText(sp.getString("what_search", ""), sp.getString("where_search", ""));
	}

	public void setSearchText(String what, String where) {
		whatText.setText(what);
		whereText.setText(where);
	}

	/**
	 * Shows the page type on display with its server total and names the screen the switch opens.
	 */
	public void pagesChanged() {
		RensavelApplication app = (RensavelApplication) getActivity().getApplication();
		PagesTypes type = app.getCurrentPageType();
		PagesResponse response = app.getPagesResponseForCurrentTab();
		// A missing response, channel or channel extension gives a total of 0 instead of a
		// NullPointerException. For example, before the first search the label reads with 0.
		int total = response == null || response.getChannel() == null || response.getChannel().getChannelExt() == null
				? 0 : response.getChannel().getChannelExt().getTotal();
		// Any type other than WHITE_PAGES, OFFER_LIST included, gets the yellow pages label.
		pagesTypeText.setText(getString(type == PagesTypes.WHITE_PAGES ? R.string.tab_white_pages : R.string.tab_yellow_pages, total));
		// The label names the other screen: while the map is shown it offers the list, and
		// otherwise it offers the map.
		switchButton.setText(isOnMap() ? R.string.header_show_list : R.string.header_show_map);
	}

	public static void refreshIcon(FragmentActivity activity) {
		// The header is found by the literal tag "HeaderBarFragment", so it must be added under
		// that tag. When the header or its view is missing, the call does nothing, because
		// pagesChanged touches the views.
		HeaderBarFragment header = (HeaderBarFragment) activity.getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
		if (header != null && header.getView() != null) {
			header.pagesChanged();
		}
	}

	public void setSettingsOnClickListener(View.OnClickListener listener) {
		// This replaces the default listener from onCreateView, which opens the settings dialog.
		// Call it only after the view exists, since settingsButton is null before that.
		settingsButton.setOnClickListener(listener);
	}

	/**
	 * The search button comes back when the search bar closes.
	 */
	public void restoreActionButton() {
		searchButton.setVisibility(View.VISIBLE);
	}

	private void openSearchBar() {
		// A bar already on screen is left as it is, so repeated taps do not stack overlays.
		if (getFragmentManager().findFragmentByTag(SearchBarFragment.TAG) != null) {
			return;
		}
		SearchBarFragment searchBar = new SearchBarFragment();
		Bundle bundle = new Bundle();
		// The bar is prefilled with the header's current texts, which SearchBarFragment reads back
		// from its arguments.
		bundle.putString("what_search", whatText.getText().toString());
		bundle.putString("where_search", whereText.getText().toString());
		searchBar.setArguments(bundle);
		// Adding the bar to the back stack under its tag lets the back button, or a popBackStack
		// by that tag, remove it.
		getFragmentManager().beginTransaction().add(R.id.overlay_content, searchBar, SearchBarFragment.TAG)
				.addToBackStack(SearchBarFragment.TAG).commit();
		searchButton.setVisibility(View.GONE);
	}

	private boolean isOnMap() {
		return getFragmentManager().findFragmentByTag(MapFragment.TAG) != null;
	}

	private RensavelActionsListner getActionsListener() {
		// The cast throws ClassCastException if the activity does not implement
		// RensavelActionsListner.
		return (RensavelActionsListner) getActivity();
	}
}

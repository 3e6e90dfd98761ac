package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.tablet.TabletRensavelActivity;
import com.rensavel.entity.ChannelInfo;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.fragments.MapFragment;
import com.rensavel.utils.PagesHelper;

/**
 * The start screen on phones: the header bar over the map of the current results. On tablets it
 * hands over to TabletRensavelActivity.
 */
public class MapActivity extends BaseActivity {

	private static final String EXTRA_CAME_FROM = "came_from";
	private static final String EXTRA_POSITION = "position";
	private static final String EXTRA_ITEM = "item";

	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MapActivity.class));
	}

	/**
	 * Brings the map back; showAllResults drops an item selected earlier so the map fits all results.
	 */
	public static void reorderToFrontActivity(Activity activity, boolean showAllResults, String cameFrom) {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (showAllResults) {
			intent.putExtra(EXTRA_CAME_FROM, cameFrom);
		}
		activity.startActivity(intent);
	}

	/**
	 * Shows the map with the item at position (as lists and details number it) selected, or the item
	 * alone when there are no results.
	 */
	public static void startMapActivity(Activity activity, int position, String cameFrom, Item item) {
		// MapFragment itself moves a number past a category banner that is an outside link
		PagesResponse data = ((RensavelApplication) activity.getApplication()).getPagesResponseForCurrentTab();
		ChannelInfo info = data == null ? null : data.getChannel().getChannelInfo();
		if (info != null && info.getCategotyBanner() != null && PagesHelper.isExternalLink(info.getCategotyBanner().getLink())
				&& position > info.getMobsponAdvertisements().size()) {
			position--;
		}
		Intent intent = new Intent(activity, MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EXTRA_CAME_FROM, cameFrom);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_ITEM, item);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.isTablet)) {
			startActivity(new Intent(this, TabletRensavelActivity.class));
			finish();
			return;
		}
		if (savedInstanceState == null) {
			MapFragment mapFragment = new MapFragment();
			handOn(mapFragment, getIntent());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, mapFragment, MapFragment.TAG).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handOn(getMapFragment(), intent);
	}

	private void handOn(MapFragment mapFragment, Intent intent) {
		if (mapFragment != null && intent.hasExtra(EXTRA_CAME_FROM)) {
			mapFragment.setCameFrom(intent.getStringExtra(EXTRA_CAME_FROM),
					intent.getIntExtra(EXTRA_POSITION, -1), (Item) intent.getSerializableExtra(EXTRA_ITEM));
		}
	}

	private MapFragment getMapFragment() {
		return (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
	}

	@Override
	protected void dataIsReadyForLoading() {
		showDialog();
		loadPages(new AfterLoadListener() {

			@Override
			public void notifyDataLoaded() {
				dismissDialog();
				getMapFragment().resetPOIControllerToNewData();
				changeTab();
			}

			@Override
			public void notifyError(RensavelError error) {
				dismissDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MapFragment mapFragment = getMapFragment();
		if (mapFragment != null) {
			mapFragment.onBackPressed();
		}
	}
}

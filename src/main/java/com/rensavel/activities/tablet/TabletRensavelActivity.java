package com.rensavel.activities.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.BaseActivity;
import com.rensavel.entity.Item;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.HeaderBarFragment;
import com.rensavel.fragments.MapFragment;
import com.rensavel.fragments.ResultListFragmentBase;
import com.rensavel.fragments.ResultWhitePagesListFragment;
import com.rensavel.fragments.ResultYellowPagesListFragment;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.fragments.details.DetailsFragmentYellowPages;
import com.rensavel.fragments.tablet.TabletRouteDetailsFragment;
import com.rensavel.fragments.tablet.TabletSearchBarDialogFragment;
import com.rensavel.listeners.OnCompleteLoadPagesListener;
import com.rensavel.listeners.tablet.ExpandListener;
import com.rensavel.listeners.tablet.RensavelTabletActionsListner;
import com.rensavel.mymarket.MyMarketActivity;

/**
 * The start on tablets (MapActivity hands over when isTablet): the result list of the current page
 * type beside the map, under an action bar whose radio group switches yellow and white pages.
 * Details open in the right pane, route details and help in the left one; a collapsed pane comes
 * back through the expand button.
 */
public class TabletRensavelActivity extends BaseActivity implements RensavelTabletActionsListner,
		DetailsFragmentYellowPages.SearchCategoryListener {

	private ActionBarViewHolder actionBarViewHolder;
	private View expandButton;
	private int branchesEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBarViewHolder = new ActionBarViewHolder((RadioGroup) findViewById(R.id.tablet_pages_switch));
		actionBarViewHolder.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RensavelApplication app = (RensavelApplication) getApplication();
				// -1 while a branch list has cleared the check
				PagesTypes type = checkedId == R.id.tablet_white_pages ? PagesTypes.WHITE_PAGES : PagesTypes.YELLOW_PAGES;
				if (checkedId != -1 && app.getCurrentPageType() != type) {
					app.setCurrentPageType(type);
					refreshPages();
				}
			}
		});
		expandButton = findViewById(R.id.tablet_expand);
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				for (int pane : new int[] { R.id.overlay_content_left, R.id.list_container }) {
					Fragment fragment = fm.findFragmentById(pane);
					if (fragment instanceof ExpandListener && fragment.isHidden()) {
						((ExpandListener) fragment).onExpand();
					}
				}
			}
		});
		findViewById(R.id.tablet_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TabletSearchBarDialogFragment().show(getSupportFragmentManager(), TabletSearchBarDialogFragment.TAG);
			}
		});
		findViewById(R.id.tablet_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingsDialog();
			}
		});
		findViewById(R.id.tablet_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TabletRensavelActivity.this, MyMarketActivity.class));
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MapFragment(), MapFragment.TAG).commit();
			showPagesList();
		}
		refreshMenuButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HeaderBarFragment.showCartCount(this, (TextView) findViewById(R.id.tablet_cart_count));
	}

	/**
	 * BaseActivity has set main_screen; the tablet screen takes its place before the header goes into
	 * its header_bar.
	 */
	@Override
	protected void addHeaderBarFragment() {
		setContentView(R.layout.tablet_screen);
		super.addHeaderBarFragment();
	}

	@Override
	protected void dataIsReadyForLoading() {
		showDialog();
		// a new search leaves the branch list (and a branch's details over it)
		if (getSupportFragmentManager().findFragmentById(R.id.overlay_content_left) instanceof ResultWhitePagesListFragment) {
			getSupportFragmentManager().popBackStack(branchesEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// the answers come to TabletPagesResponseListener, which calls refreshPages
		dataLoader.loadPages(this);
	}

	/**
	 * A category picked in the details pane is searched in the current area.
	 */
	@Override
	public void searchCategory(String what, String where) {
		dataLoader.setQuery(what);
		dataIsReadyForLoading();
	}

	/**
	 * Shows the stored results of the current page type in the list, the menu and the map.
	 */
	public void refreshPages() {
		refreshMenuButtons();
		showPagesList();
		getMapFragment().updateMapAfterTabletInteraction();
		changeTab();
	}

	/**
	 * Each radio button tells its server total and is enabled when its page type has hits.
	 */
	public void refreshMenuButtons() {
		RensavelApplication app = (RensavelApplication) getApplication();
		setRadioButton(R.id.tablet_yellow_pages, R.string.tab_yellow_pages, app.getYellowPagesResponseData());
		setRadioButton(R.id.tablet_white_pages, R.string.tab_white_pages, app.getWhitePagesResponseData());
		if (app.getBranchPagesResponse() == null) {
			actionBarViewHolder.getRadioGroup().check(app.getCurrentPageType() == PagesTypes.WHITE_PAGES
					? R.id.tablet_white_pages : R.id.tablet_yellow_pages);
		}
	}

	private void setRadioButton(int id, int textId, PagesResponse response) {
		RadioButton button = (RadioButton) findViewById(id);
		boolean hasHits = response != null && response.getChannel() != null && response.getChannel().getChannelExt() != null;
		button.setText(getString(textId, hasHits ? response.getChannel().getChannelExt().getTotal() : 0));
		button.setEnabled(hasHits);
	}

	private void showPagesList() {
		RensavelApplication app = (RensavelApplication) getApplication();
		Fragment list = app.getCurrentPageType() == PagesTypes.WHITE_PAGES ? new ResultWhitePagesListFragment()
				: new ResultYellowPagesListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.list_container, list).commit();
		hideExpandButton();
	}

	private MapFragment getMapFragment() {
		return (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
	}

	/**
	 * A branch list in the left pane takes the selection, else the result list.
	 */
	@Override
	public void selectListViewItem(int id, Item item) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment list = fm.findFragmentById(R.id.overlay_content_left);
		if (!(list instanceof ResultListFragmentBase)) {
			list = fm.findFragmentById(R.id.list_container);
		}
		if (list instanceof ResultListFragmentBase && list.getView() != null) {
			((ResultListFragmentBase) list).selectListViewItem(id);
		}
	}

	@Override
	public ActionBarViewHolder getActionBarViewHolder() {
		return actionBarViewHolder;
	}

	@Override
	public void removeYellowPagesState() {
		actionBarViewHolder.getRadioGroup().clearCheck();
	}

	@Override
	public void restoreStates() {
		refreshPages();
	}

	/**
	 * The map gets the markers of the loaded page too.
	 */
	@Override
	public void loadMorePages(final OnCompleteLoadPagesListener loadPagesListener, PagesTypes currentPage, int startPosition) {
		super.loadMorePages(new OnCompleteLoadPagesListener() {
			@Override
			public void onPagesLoaded(PagesResponse response) {
				loadPagesListener.onPagesLoaded(response);
				getMapFragment().resetPOIControllerToNewData();
			}

			@Override
			public void onPagesLoadFailed(RensavelError error) {
				loadPagesListener.onPagesLoadFailed(error);
			}
		}, currentPage, startPosition);
	}

	/**
	 * The details replace the right pane; the row is selected and its marker highlighted.
	 */
	@Override
	public void openDetails(PagesTypes pagesType, Item item, int counter) {
		DetailsFragmentViewPager details = new DetailsFragmentViewPager();
		details.setArguments(DetailsFragmentViewPager.createBundle(pagesType, DetailsFragmentViewPager.FromPage.LIST, counter));
		FragmentManager fm = getSupportFragmentManager();
		Fragment shown = fm.findFragmentById(R.id.overlay_content_right);
		if (shown != null) {
			fm.beginTransaction().remove(shown).commit();
			fm.popBackStack();
		}
		fm.beginTransaction().add(R.id.overlay_content_right, details).addToBackStack(null).commit();
		selectListViewItem(counter, item);
		getMapFragment().highlightMarker(counter);
	}

	/**
	 * The branch list goes to the left pane over the result list, as help and route details do; the
	 * details shown close, so that a branch's details open on the right.
	 */
	@Override
	public void openBranches() {
		FragmentManager fm = getSupportFragmentManager();
		TabletRouteDetailsFragment.clearOverlayPanes(fm);
		ResultWhitePagesListFragment branches = new ResultWhitePagesListFragment();
		branches.setIsBranch(true);
		branchesEntry = fm.beginTransaction().add(R.id.overlay_content_left, branches).addToBackStack(null).commit();
	}

	@Override
	public void hideExpandButton() {
		expandButton.setVisibility(View.GONE);
	}

	@Override
	public void showExpandButton() {
		expandButton.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows details in a view-pager fragment built from the launching intent's extras, below
 * BaseActivity's header. A category search or a header search sets the query, shows the progress
 * dialog and loads pages. On success it marks new data and returns to the list or the map,
 * depending on the SOURCE_PAGE extra, then finishes itself. An error only closes the dialog.
 */
package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensavel.R;
import com.rensavel.adapters.NavigationDrawerListAdapter;
import com.rensavel.entity.RensavelError;
import com.rensavel.fragments.HeaderBarFragment;
import com.rensavel.fragments.details.DetailsFragmentViewPager;
import com.rensavel.fragments.details.DetailsFragmentYellowPages;
import com.rensavel.utils.DimProgressDialog;

public class DetailsActivity extends BaseActivity implements DetailsFragmentYellowPages.SearchCategoryListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DetailsFragmentViewPager detailsFragment = new DetailsFragmentViewPager();

        // The extras go unchanged to the fragment and are read again later for SOURCE_PAGE.
        Bundle b = getIntent().getExtras();
        detailsFragment.setArguments(b);

        fragmentTransaction.add(R.id.main_container, detailsFragment, "DetailsViewPagerFragment");
        fragmentTransaction.commit();

        // constructed only for the side effects of its constructor
        new NavigationDrawerListAdapter(this);
    }

    /**
     * The bundle must carry SOURCE_PAGE with a FromPage name, because notifyDataLoaded calls
     * valueOf on it, and valueOf throws when the value is missing or unknown.
     */
    public static void startDetailsActivity(Activity parentActivity, Bundle b) {
        Intent i = new Intent(parentActivity, DetailsActivity.class);

        i.putExtras(b);

        parentActivity.startActivity(i);
    }

    @Override
    public void searchCategory(String what, String where) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
        if (f != null) {
            ((HeaderBarFragment) f).setSearchText(what, where);
        }

        // Saved so that BaseActivity.getSearchParams restores this search in the next onCreate.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.putString("what_search", what);
        e.putString("where_search", where);
        e.commit();

        dataLoader.setQuery(what);
        // A null where keeps whatever "where" text the loader already holds.
        if (where != null) {
            dataLoader.setWhereStringLocation(where);
        }

        dialog = DimProgressDialog.newInstanse(this);
        dialog.show();

        // load category list by query
        loadPages(getAfterLoadListener());
    }

    @Override
    protected void dataIsReadyForLoading() {
        dialog = DimProgressDialog.newInstanse(this);
        dialog.show();

        // load list
        loadPages(getAfterLoadListener());
    }

    protected AfterLoadListener getAfterLoadListener() {
        return new AfterLoadListener() {

            @Override
            public void notifyDataLoaded() {
                dismissDialog();
                // Set before navigating, so the screen brought to front can tell that fresh data
                // arrived.
                sIsNewData = true;

                Bundle pagerBundle = getIntent().getExtras();

                // check from page
                if (DetailsFragmentViewPager.FromPage.LIST
                        == DetailsFragmentViewPager.FromPage.valueOf(pagerBundle.getString("SOURCE_PAGE"))) {
                    PagesTabActivity.reorderToFrontActivity(DetailsActivity.this);
                } else {
                    MapActivity.reorderToFrontActivity(DetailsActivity.this, true, "details");
                }
                // Finishing after the reorder drops this details screen from the back stack.
                finish();
            }

            @Override
            public void notifyError(RensavelError error) {
                dismissDialog();
            }
        };
    }
}

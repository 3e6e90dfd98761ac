/*
 * Shared base for the app's screens. It sets the main layout, adds the header bar fragment once,
 * and keeps search parameters in a static DataLoader used by every subclass. Header searches
 * update that loader and the application's location-in-use flag, then call the subclass hook
 * dataIsReadyForLoading. It also handles navigation between list, map and branches screens, shows
 * and dismisses a progress dialog held in one field, and pairs analytics sessions with onStart and
 * onStop.
 */
package com.rensavel.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensavel.RensavelApplication;
import com.rensavel.R;
import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.communication.DataLoader;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.HeaderBarFragment;
import com.rensavel.fragments.SettingsDialogFragment;
import com.rensavel.listeners.RensavelActionsListner;
import com.rensavel.listeners.OnCompleteLoadPagesListener;
import com.rensavel.utils.DimProgressDialog;
import com.map.geokit.extended.DirectionsHelper;
import com.mirivex.android.Position;

public abstract class BaseActivity extends FragmentActivity implements RensavelActionsListner {

    /**
     * Static, so the query and location carry across activities; every subclass reads and writes
     * this one instance.
     */
    protected static DataLoader dataLoader = new DataLoader();
    /**
     * Set by showDialog and by subclasses; dismissDialog closes it and clears the field.
     */
    protected Dialog dialog;

    /**
     * Static flag that DetailsActivity sets after a successful load.
     */
    protected static boolean sIsNewData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header fragment goes into R.id.header_bar of this layout, so the layout must be set
        // before addHeaderBarFragment.
        setContentView(R.layout.main_screen);

        addHeaderBarFragment();

        // Restores the query and "where" text saved by DetailsActivity.searchCategory, defaulting
        // to empty strings.
        getSearchParams();
    }


    private void getSearchParams() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        dataLoader.setQuery(sp.getString("what_search", ""));
        dataLoader.setWhereStringLocation(sp.getString("where_search", ""));
    }


    protected void addHeaderBarFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity has its header restored by the fragment manager already.
        if (fragmentManager.findFragmentByTag("HeaderBarFragment") != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment headerFragment = new HeaderBarFragment();
        fragmentTransaction.add(R.id.header_bar, headerFragment, "HeaderBarFragment");

        fragmentTransaction.commit();
    }

    @Override
    public void onSearchPerformed(String queryString, Location location) {
        // Coordinate search: the "where" text is cleared so the loader works from the given
        // Location.
        dataLoader.setQuery(queryString);
        dataLoader.setLocation(location);
        dataLoader.setWhereStringLocation(null);

        // in this case to perform search into header used current location , not user location
        ((RensavelApplication) getApplication()).setIsLocationInUse(true);

        dataIsReadyForLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls look up the header by tag and use it directly, relying on
        // addHeaderBarFragment having added it.
        changeTab();
        updateHeaderBarText();
    }

    private void updateHeaderBarText() {
        HeaderBarFragment headerBarFragment = (HeaderBarFragment) getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
        headerBarFragment.updateText();
    }

    @Override
    public void onSearchPerformed(String queryString, String locationString) {
        Location loc = null;

        // Coordinates are used only when locationString equals, ignoring case, the directions
        // target name. For example, target "Main Street" and input "main street" give a
        // GPS-provider Location at that target's WGS84 coordinates. A null locationString gives
        // false, and loc stays null.
        final Position toPosition = DirectionsHelper.instance.to.equalsIgnoreCase(locationString) ? DirectionsHelper.instance.toPosition : null;
        if (toPosition != null) {
            loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(toPosition.getWGS84Latitude());
            loc.setLongitude(toPosition.getWGS84Longitude());
        }

        // loc is only set when the location string matches the directions target position
        dataLoader.setQuery(queryString);
        dataLoader.setLocation(loc);
        dataLoader.setWhereStringLocation(locationString);

        RensavelApplication app = (RensavelApplication) getApplication();
        // The location-in-use flag simply mirrors whether coordinates were resolved above.
        if (loc == null) {
            app.setIsLocationInUse(false);
        } else {
            app.setIsLocationInUse(true);
        }

        dataIsReadyForLoading();
    }

    /**
     * Subclass hook, called after either onSearchPerformed has set the loader's query and
     * location.
     */
    protected abstract void dataIsReadyForLoading();

    @Override
    public void loadMorePages(OnCompleteLoadPagesListener loadPagesListener, PagesTypes currentPage, int startPosition) {
        dataLoader.loadMorePages(this, loadPagesListener, currentPage, startPosition);
    }

    @Override
    public void loadPages(AfterLoadListener listener) {
        dataLoader.loadPages(this, listener);
    }

    @Override
    public void switchToMap() {
        // "list" tells MapActivity where it was opened from; DetailsActivity passes "details".
        MapActivity.reorderToFrontActivity(this, true, "list");
    }

    @Override
    public void switchToTabs() {
        RensavelApplication app = (RensavelApplication) getApplication();
        // If a branch pages response is present, the user returns to the branches screen;
        // otherwise to the tabs screen.
        if (app.getBranchPagesResponse() == null) {
            PagesTabActivity.reorderToFrontActivity(this);
        } else {
            BranchesActivity.reorderToFrontActivity(this);
        }
    }

    @Override
    public void openMap() {
        MapActivity.startActivity(this);
    }

    @Override
    public void openBranches() {
        startActivity(new Intent(this, BranchesActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void showSettingsDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(new SettingsDialogFragment(), SettingsDialogFragment.TAG);
        // commitAllowingStateLoss lets the dialog open even after state was saved, at the cost of
        // losing this transaction on restore.
        ft.commitAllowingStateLoss();
    }

    public void changeTab() {
        HeaderBarFragment headerBarFragment = (HeaderBarFragment) getSupportFragmentManager().findFragmentByTag("HeaderBarFragment");
        headerBarFragment.pagesChanged();
    }

    public interface AfterLoadListener {
        void notifyDataLoaded();

        void notifyError(RensavelError error);
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showDialog() {
        // Any failure while creating or showing the dialog is swallowed, so the activity carries
        // on without a visible dialog.
        try {
            dialog = DimProgressDialog.newInstanse(this);
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so each visible period is one session.
        AnalyticsFacade.openSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsFacade.endSession(this);
    }
}

package com.rensavel.listeners;

import android.location.Location;

import com.rensavel.activities.BaseActivity;
import com.rensavel.enums.PagesTypes;

/**
 * Actions the fragments ask of their activity (BaseActivity implements them).
 */
public interface RensavelActionsListner {

    void onSearchPerformed(String queryString, Location location);

    void onSearchPerformed(String queryString, String locationString);

    void loadMorePages(OnCompleteLoadPagesListener loadPagesListener, PagesTypes currentPage, int startPosition);

    void loadPages(BaseActivity.AfterLoadListener listener);

    void switchToMap();

    void switchToTabs();

    void openMap();

    /** Opens the list of the branches stored in RensavelApplication. */
    void openBranches();

    void showSettingsDialog();

    void dismissDialog();

    void showDialog();
}

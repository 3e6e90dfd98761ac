/*
 * Hosts the tab fragment for the yellow and white result lists. When BaseActivity reports that
 * data is ready for loading, it loads pages behind a dialog. On success it asks the fragment to
 * show the current tab; on error only the dialog closes.
 */
package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensavel.R;
import com.rensavel.entity.RensavelError;
import com.rensavel.fragments.PagesTabFragment;

/**
 * The result lists on phones: PagesTabFragment with the yellow and the white tab.
 */
public class PagesTabActivity extends BaseActivity {

    public static void reorderToFrontActivity(Activity activity) {
        Intent intent = new Intent(activity, PagesTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation. On recreation the fragment is restored and is still found
        // by TAG when loading succeeds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new PagesTabFragment(), PagesTabFragment.TAG).commit();
        }
    }

    @Override
    protected void dataIsReadyForLoading() {
        showDialog();
        loadPages(new AfterLoadListener() {

            @Override
            public void notifyDataLoaded() {
                // The dialog closes before the tab is redrawn, and the tab reads the results just
                // stored in RensavelApplication.
                dismissDialog();
                ((PagesTabFragment) getSupportFragmentManager().findFragmentByTag(PagesTabFragment.TAG)).showCurrentTab();
            }

            @Override
            public void notifyError(RensavelError error) {
                dismissDialog();
            }
        });
    }
}

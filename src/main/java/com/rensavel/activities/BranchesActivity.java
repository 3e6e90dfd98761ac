/*
 * Shows the stored branches in a white-pages list fragment switched to branch mode. When
 * BaseActivity reports that data is ready for loading, it loads pages behind a dialog. On success
 * it moves to the tab screen and closes itself; on error it stays open.
 */
package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensavel.R;
import com.rensavel.entity.RensavelError;
import com.rensavel.fragments.ResultWhitePagesListFragment;

/**
 * Lists the branches stored in RensavelApplication; a new search leaves for the result tabs.
 */
public class BranchesActivity extends BaseActivity {

    public static void reorderToFrontActivity(Activity activity) {
        Intent intent = new Intent(activity, BranchesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            ResultWhitePagesListFragment branches = new ResultWhitePagesListFragment();
            // Set before the commit, so the fragment lists branches rather than white-pages
            // results.
            branches.setIsBranch(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, branches, ResultWhitePagesListFragment.TAG).commit();
        }
    }

    @Override
    protected void dataIsReadyForLoading() {
        showDialog();
        loadPages(new AfterLoadListener() {

            @Override
            public void notifyDataLoaded() {
                dismissDialog();
                PagesTabActivity.reorderToFrontActivity(BranchesActivity.this);
                // Finishing removes the branch screen, so Back from the tabs does not return to
                // the old branch list.
                finish();
            }

            @Override
            public void notifyError(RensavelError error) {
                // Only the dialog closes, and the current branch list stays on screen.
                dismissDialog();
            }
        });
    }
}

package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.rensavel.R;
import com.rensavel.entity.RensavelError;

/**
 * Says that a search found nothing. The header stays for a new search, whose results open where
 * the failed search came from.
 */
public class NoDataFoundActivity extends BaseActivity {

    public enum CameFrom {
        MAP, TABS
    }

    private static final String EXTRA_CAME_FROM = "came_from";

    /**
     * A search from this screen that finds nothing again reuses it, keeping the first origin.
     */
    public static void startActivity(Activity activity, CameFrom cameFrom) {
        Intent intent = new Intent(activity, NoDataFoundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_CAME_FROM, cameFrom);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.no_data_found, (ViewGroup) findViewById(R.id.main_container));
    }

    @Override
    protected void dataIsReadyForLoading() {
        showDialog();
        loadPages(new AfterLoadListener() {

            @Override
            public void notifyDataLoaded() {
                dismissDialog();
                if (getIntent().getSerializableExtra(EXTRA_CAME_FROM) == CameFrom.MAP) {
                    MapActivity.reorderToFrontActivity(NoDataFoundActivity.this, true, "list");
                } else {
                    PagesTabActivity.reorderToFrontActivity(NoDataFoundActivity.this);
                }
                finish();
            }

            @Override
            public void notifyError(RensavelError error) {
                dismissDialog();
            }
        });
    }
}

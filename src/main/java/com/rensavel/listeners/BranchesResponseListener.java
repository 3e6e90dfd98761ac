package com.rensavel.listeners;

import android.support.v4.app.FragmentActivity;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.rest.base.RestRequestListener;
import com.rensavel.utils.UIUtils;

/**
 * Stores the branches of a company in RensavelApplication and opens their list; a failure shows
 * the error dialog, as a failed search does.
 */
public class BranchesResponseListener implements RestRequestListener<PagesResponse> {

    private final FragmentActivity activity;

    public BranchesResponseListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestCompleted(PagesResponse data) {
        ((RensavelApplication) activity.getApplication()).setBranchResponse(data);
        ((RensavelActionsListner) activity).openBranches();
    }

    @Override
    public void onRequestFailed(RensavelError error) {
        UIUtils.showErrorDialog(activity, activity.getString(R.string.service_temporarily_unavailable),
                activity.getString(R.string.connecttion_error), null);
    }
}

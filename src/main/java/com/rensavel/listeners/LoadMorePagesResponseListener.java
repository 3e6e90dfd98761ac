/*
 * Forwards a loaded page to the OnCompleteLoadPagesListener that asked for it. On failure, it
 * tells that listener first and then shows the service-unavailable dialog on the context.
 */
package com.rensavel.listeners;

import android.app.Activity;
import android.content.Context;

import com.rensavel.R;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.rest.base.RestRequestListener;
import com.rensavel.utils.UIUtils;

/**
 * Hands the next page of a result list to the list that asked for it.
 */
public class LoadMorePagesResponseListener implements RestRequestListener<PagesResponse> {

    /**
     * Must be an Activity, because the failure path casts it for the error dialog.
     */
    private final Context context;
    private final OnCompleteLoadPagesListener loadPagesListener;

    public LoadMorePagesResponseListener(Context context, OnCompleteLoadPagesListener loadPagesListener) {
        this.context = context;
        this.loadPagesListener = loadPagesListener;
    }

    @Override
    public void onRequestCompleted(PagesResponse data) {
        loadPagesListener.onPagesLoaded(data);
    }

    @Override
    public void onRequestFailed(RensavelError error) {
        // The listener hears of the failure before the dialog appears.
        loadPagesListener.onPagesLoadFailed(error);
        UIUtils.showErrorDialog((Activity) context, context.getString(R.string.service_temporarily_unavailable),
                context.getString(R.string.connecttion_error), null);
    }
}

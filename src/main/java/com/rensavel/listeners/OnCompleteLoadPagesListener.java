package com.rensavel.listeners;

import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;

/**
 * Gets the next page that loadMorePages asked for.
 */
public interface OnCompleteLoadPagesListener {

    void onPagesLoaded(PagesResponse response);

    void onPagesLoadFailed(RensavelError error);
}

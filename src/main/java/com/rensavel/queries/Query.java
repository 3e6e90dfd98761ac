package com.rensavel.queries;

import android.content.Context;

import com.rensavel.communication.RensavelException;
import com.rensavel.communication.RestService;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.rest.base.RestRequestListener;

import java.io.IOException;
import java.io.Serializable;

/**
 * One yellow or white pages search (or a company's branches), sent to ThreadPoolService and run
 * there against the service.
 */
public class Query implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String client;
    private final String query;
    private final String category;
    private final String page;
    private final String where;
    private final String lat;
    private final String lon;
    private String branchesUrl;

    public Query(PagesTypes type, String query, String category, String page, String where, String lat, String lon) {
        this.client = type == PagesTypes.WHITE_PAGES ? "white" : "yellow";
        this.query = query;
        this.category = category;
        this.page = page;
        this.where = where;
        this.lat = lat;
        this.lon = lon;
    }

    /** The branches at the service's full URL (RestService.getBranches). */
    public Query(String branchesUrl) {
        this(PagesTypes.YELLOW_PAGES, null, null, null, null, null, null);
        this.branchesUrl = branchesUrl;
    }

    /** Runs the search on the calling thread and reports the response or the error to the listener. */
    public void performRequest(Context context, RestService restService, RestRequestListener<PagesResponse> listener) {
        try {
            listener.onRequestCompleted(branchesUrl != null ? restService.getBranches(branchesUrl)
                    : restService.searchWPAndYP(client, query, "", category, "", page, where, lat, lon));
        } catch (RensavelException e) {
            listener.onRequestFailed(new RensavelError(e.getCode(), e.getMessage()));
        } catch (IOException e) {
            listener.onRequestFailed(new RensavelError(-1, e.toString()));
        }
    }
}

package com.rensavel.communication;

import com.rensavel.entity.AutoSuggestList;
import com.rensavel.entity.PagesDetailsResponse;
import com.rensavel.entity.PagesResponse;

import java.io.IOException;

/**
 * A protocol independent interface that defines how to contact the server
 * in order to call the services.
 * In a concrete implementation for a given protocol, this can be hold by a
 * proxy class.
 */
public interface RestService {

    /**
     * Returns the auto suggestion.
     */
    AutoSuggestList autosuggest(String q, String client, String uid, String hits) throws IOException, RensavelException;
    AutoSuggestList autosuggestExact(String q, String client, String uid) throws IOException, RensavelException;
    /**
     * Combined white and yellow pages search. page, where, lat and lon are passed as strings and
     * may be empty.
     */
    PagesResponse searchWPAndYP(String client, String query, String topCat, String detailCat, String appId, String page, String where, String lat, String lon) throws IOException, RensavelException;
    /**
     * Takes a complete details URL including scheme and host, not an item id.
     */
    PagesDetailsResponse getDetails(String detailsUrl) throws IOException, RensavelException;

    /**
     * Returns the branches (subBranches).
     */
    PagesResponse getBranches(String query) throws IOException, RensavelException;

    /**
     * Returns the offers list.
     */
    PagesResponse getOffers(String query) throws IOException, RensavelException;

}

/*
 * Implements RestService over HTTP, with the responses parsed from XML. For searches and
 * autosuggest, a MethodParamsBuilder for the configured API path describes the request as a
 * RestRequest. getRequestByType turns that into an HttpGet or HttpPost. The request is then sent
 * to the fixed host through the executor, and BasicResponseHandler with the XML parser maps the
 * reply onto an entity class. Details, branches and offers instead take a full URL: they derive
 * the host from it and send only the rest as a GET. The host, executor, parser and builder are
 * created once in the constructor and shared by every call.
 */
package com.rensavel.communication;

import android.content.Context;
import android.util.Log;

import com.rensavel.entity.AutoSuggestList;
import com.rensavel.entity.PagesDetailsResponse;
import com.rensavel.entity.PagesResponse;
import com.rensavel.net.DefaultHttpRequestExecutor;
import com.rensavel.net.HttpGet;
import com.rensavel.net.HttpHost;
import com.rensavel.net.HttpPost;
import com.rensavel.net.HttpRequest;
import com.rensavel.net.HttpResponse;
import com.rensavel.net.MultipartEntity;
import com.rensavel.net.ResponseHandler;
import com.rensavel.resturlbuilder.MethodParamsBuilder;
import com.rensavel.resturlbuilder.MethodParamsBuilderFactory;
import com.rensavel.resturlbuilder.RestRequest;

import java.io.IOException;

/**
 * A default RESTful implementation, that uses GET and POST Http requests
 * to send data to the server.
 */
public final class DefaultRestService implements RestService {

    private static final String TAG_LOG = "DefaultRestService";
    final private HttpHost host;
    final private DefaultHttpRequestExecutor requestExecutor;
    final private DataParser dataParser;
    final private MethodParamsBuilder methodUriBuilder;
    final private String apiPath;


    /**
     * Constructs an <code>DefaultRestService</code> with the given host and
     * API path, using the default data parser.
     * @param host the <code>HttpHost</code>.
     * @throws IllegalArgumentException if <code>host</code> or <code>apiPath</code> is <code>null</code>.
     */
    public DefaultRestService(Context context, HttpHost host, String apiPath) {
        // Both checks run before any field is set, so a failed construction leaves no half-built
        // service.
        if (host == null) {
            throw new IllegalArgumentException("The 'host' parameter can't be null");
        }
        if (apiPath == null) {
            throw new IllegalArgumentException("The 'apiPath' parameter can't be null");
        }
        this.host = host;
        this.requestExecutor = new DefaultHttpRequestExecutor();
        this.dataParser = new XMLDataParser();
        // The builder for this API path decides each request's URL and HTTP method.
        this.methodUriBuilder = MethodParamsBuilderFactory.createURIBuilder(context, apiPath);
        this.apiPath = apiPath;
        Log.d(TAG_LOG, "S2SRestService created, host = " + host);
    }

    /**
     * The request is always sent to the host from the constructor. With a null handler the call
     * returns null without handling the response.
     */
    private <T> T executeRequest(HttpRequest request, ResponseHandler<T> responseHandler) throws IOException, RensavelException {

        final HttpResponse httpResponse = requestExecutor.executeRequest(host, request);
        T result = null;
        if (responseHandler != null) {
            result = responseHandler.handleResponse(httpResponse);
        }
        return result;

    }

    /**
     * Same as executeRequest; autosuggest goes to the configured service host too.
     */
    private <T> T executeRequestAutoSuggestion(HttpRequest request, ResponseHandler<T> responseHandler) throws IOException, RensavelException {
        final HttpResponse httpResponse = requestExecutor.executeRequest(host, request);
        T result = null;
        if (responseHandler != null) {
            result = responseHandler.handleResponse(httpResponse);
        }
        return result;

    }

    @Override
    public PagesResponse searchWPAndYP(String client, String query, String topCat, String detailCat, String appId, String page, String where, String lat, String lon) throws IOException, RensavelException {

        // The builder puts all nine search arguments into the request URL and picks the HTTP
        // method.
        RestRequest restRequest = methodUriBuilder.searchWPAndYP(client, query, topCat, detailCat, appId, page, where, lat, lon);
        HttpRequest request = getRequestByType(restRequest);
        PagesResponse responseSearch = executeRequest(request,
                new BasicResponseHandler<PagesResponse>(dataParser, PagesResponse.class));
        return responseSearch;

    }

    private HttpRequest getRequestByType(RestRequest restRequest) {
        HttpRequest request;
        // A POST is sent with an empty multipart body, so for both methods the parameters travel
        // only in the URL. Any other request type falls back to GET.
        switch (restRequest.getRequestType()) {
            case POST:
                request = new HttpPost(restRequest.getUrl(), new MultipartEntity());
                break;
            case GET:
                request = new HttpGet(restRequest.getUrl());
                break;
            default:
                request = new HttpGet(restRequest.getUrl());
        }
        return request;
    }

    @Override
    public AutoSuggestList autosuggest(String q, String client, String uid, String hits) throws IOException, RensavelException {

        // The builder puts the text, client, uid and hit count into the request URL and picks the
        // HTTP method.
        RestRequest restRequest = methodUriBuilder.autosuggest(q, client, uid, hits);
        HttpRequest request = getRequestByType(restRequest);
        AutoSuggestList autoSuggestList = executeRequestAutoSuggestion(request,
                new BasicResponseHandler<AutoSuggestList>(dataParser, AutoSuggestList.class));
        return autoSuggestList;

    }

    @Override
    public PagesDetailsResponse getDetails(String detailsUrl) throws IOException, RensavelException {

        // The host is parsed from the full URL.
        HttpHost domainHost = HttpHost.valueOf(detailsUrl);
        // split treats the host's absolute form as a regular expression, and the text after its
        // first match becomes the request path. If it does not match, index 1 is out of range and
        // an ArrayIndexOutOfBoundsException is thrown.
        String relativeUrl = detailsUrl.split(domainHost.toAbsolutePath())[1];
        HttpRequest request = new HttpGet(relativeUrl);
        // The request goes to the host taken from the URL and not to the configured host, so
        // details can come from another domain.
        HttpResponse response = requestExecutor.executeRequest(domainHost, request);
        BasicResponseHandler<PagesDetailsResponse> responseHandler = new BasicResponseHandler<PagesDetailsResponse>(dataParser, PagesDetailsResponse.class);
        // The XML reply is parsed into a PagesDetailsResponse, and parser errors reach the caller
        // as the declared exceptions.
        PagesDetailsResponse details = responseHandler.handleResponse(response);
        return details;
    }

    @Override
    public AutoSuggestList autosuggestExact(String q, String client, String uid) throws IOException, RensavelException {
        return null;
    }

    @Override
    public PagesResponse getBranches(String query) throws IOException, RensavelException {

        // Same host-and-path split as getDetails, but the reply is parsed into a PagesResponse.
        HttpHost domainHost = HttpHost.valueOf(query);
        String relativeUrl = query.split(domainHost.toAbsolutePath())[1];
        HttpRequest request = new HttpGet(relativeUrl);
        HttpResponse response = requestExecutor.executeRequest(domainHost, request);
        BasicResponseHandler<PagesResponse> responseHandler = new BasicResponseHandler<PagesResponse>(dataParser, PagesResponse.class);
        PagesResponse pagesResponse = responseHandler.handleResponse(response);
        return pagesResponse;

    }

    @Override
    public PagesResponse getOffers(String query) throws IOException, RensavelException {
        // Same steps as getBranches: the query must be a full URL whose host part is stripped
        // before the GET is sent.
        HttpHost domainHost = HttpHost.valueOf(query);
        String relativeUrl = query.split(domainHost.toAbsolutePath())[1];
        HttpRequest request = new HttpGet(relativeUrl);
        HttpResponse response = requestExecutor.executeRequest(domainHost, request);
        BasicResponseHandler<PagesResponse> responseHandler = new BasicResponseHandler<PagesResponse>(dataParser, PagesResponse.class);
        PagesResponse pagesResponse = responseHandler.handleResponse(response);
        return pagesResponse;
    }

}

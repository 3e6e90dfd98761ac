/*
 * Each proxy call builds one Query and starts ThreadPoolService with the host, the serialized
 * Query and a ResultReceiver. The result code then picks onRequestCompleted or onRequestFailed on
 * the proxy's single listener, so every request of one proxy reports to the same listener.
 */
package com.rensavel.rest.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.rensavel.R;
import com.rensavel.entity.RensavelError;
import com.rensavel.enums.PagesTypes;
import com.rensavel.queries.Query;
import com.rensavel.services.ThreadPoolService;

import java.io.Serializable;

/**
 * Hands each Query to ThreadPoolService together with the service host (preference "rest_host",
 * else the string resource of that name) and delivers the answer to the listener on the main thread.
 */
public class RensavelRestProxy<T extends Serializable> implements RestProxy {

    public static final String HOST_PREFERENCE = "rest_host";

    private final Context context;
    private final RestRequestListener<T> listener;

    public RensavelRestProxy(Context context, RestRequestListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void getYellowPages(String query, String category, String page, String where, String lat, String lon) {
        send(new Query(PagesTypes.YELLOW_PAGES, query, category, page, where, lat, lon));
    }

    @Override
    public void getWhitePages(String query, String category, String page, String where, String lat, String lon) {
        send(new Query(PagesTypes.WHITE_PAGES, query, category, page, where, lat, lon));
    }

    @Override
    public void getBranches(String uid) {
        // Branches get a full URL built here: uid 42 with host "h:8380" gives DEV_SCHEME +
        // "://h:8380/branches?id=42". The one-argument Query constructor marks it as a branches
        // query.
        send(new Query(ThreadPoolService.DEV_SCHEME + "://" + getHost(context) + "/branches?id=" + uid));
    }

    public static String getHost(Context context) {
        // The preference wins over the resource and is read again on each call, so changing
        // "rest_host" redirects every later request.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HOST_PREFERENCE, context.getString(R.string.rest_host));
    }

    private void send(Query query) {
        Intent intent = new Intent(context, ThreadPoolService.class);
        intent.putExtra("HOST", getHost(context));
        intent.putExtra("QUERY", query);
        // A Handler on the main looper makes onReceiveResult run on the main thread, whatever
        // thread the service answers from.
        intent.putExtra("RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // 0: success; 1 and 2: failure with or without a RensavelError (see ThreadPoolService)
                Serializable bean = resultData.getSerializable("BEAN");
                // Any code other than 0 goes to onRequestFailed; a missing bean is cast through as
                // a null error.
                if (resultCode == 0) {
                    listener.onRequestCompleted((T) bean);
                } else {
                    listener.onRequestFailed((RensavelError) bean);
                }
            }
        });
        context.startService(intent);
    }
}

/*
 * Runs REST queries sent as intents on a fixed pool of five threads and reports each result
 * through the ResultReceiver carried in the intent. onHandleIntent reads the QUERY, RECEIVER and
 * HOST extras and gets the static shared RestService. It then runs the query with a listener that
 * forwards to processSuccess or processFail, which put the payload under BEAN with result code 0
 * on success.
 */
package com.rensavel.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.rensavel.communication.DefaultRestService;
import com.rensavel.communication.RestService;
import com.rensavel.entity.RensavelError;
import com.rensavel.net.HttpHost;
import com.rensavel.queries.Query;
import com.rensavel.rest.base.RestRequestListener;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Service that gets Requests and processes them in Thread pool,
 * sending the result back via ResultReceiver.
 */
public class ThreadPoolService extends ThreadPoolIntentService {

    /**
     * Shared by every instance and thread; once a service is stored it stays for the life of the
     * process.
     */
    private static final AtomicReference<RestService> mRestServiceHolder = new AtomicReference<RestService>();
    private static final int THREADS_COUNT = 5;
    public static final String DEV_SCHEME = "http";

    @Override
    protected PoolConfigurator setupConfigurator() {
        return asFixedThreadPool(THREADS_COUNT);
    }

    /**
     * Each call builds a candidate service, but compareAndSet stores it only while the holder is
     * empty; otherwise the candidate is dropped and the stored one is returned. So only the host
     * of the first call takes effect, and two racing threads still get the same instance.
     */
    private RestService getRestService(String restHost) {
        RestService restService = new DefaultRestService(this,
                new HttpHost(DEV_SCHEME, restHost), "");
        final boolean restServiceIsNew = mRestServiceHolder.compareAndSet(
                null, restService);

        if (!restServiceIsNew) {
            restService = mRestServiceHolder.get();
        }

        return restService;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Query query = (Query) intent
                .getSerializableExtra("QUERY");

        // Intents without a QUERY extra are skipped, and nothing is sent to any receiver.
        if (query != null) {
            final ResultReceiver receiver = (ResultReceiver) intent
                    .getParcelableExtra("RECEIVER");

            String host = intent.getExtras().getString("HOST");

            RestService restservice = getRestService(host);

            query.performRequest(this, restservice, getResponseListener(receiver));
        }
    }

    private <T extends Serializable> RestRequestListener<T> getResponseListener(
            final ResultReceiver receiver) {

        return new RestRequestListener<T>() {
            @Override
            public void onRequestCompleted(T data) {
                processSuccess(data, receiver);
            }

            @Override
            public void onRequestFailed(RensavelError error) {
                processFail(error, receiver);
            }
        };
    }

    /**
     * Success and failure use the same BEAN key, so receivers tell them apart only by the result
     * code.
     */
    public <T extends Serializable> void processSuccess(T data, ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BEAN", data);
        receiver.send(0, bundle);
    }

    public void processFail(RensavelError errorItem, ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BEAN", errorItem);
        // 1: error details available, 2: failed without details
        receiver.send(errorItem != null ? 1 : 2,
                bundle);
    }
}

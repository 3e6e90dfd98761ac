/*
 * Each onStartCommand counts its intent as pending and queues it on the executor that onCreate
 * builds from the subclass's PoolConfigurator. The pool thread that brings the count back to zero
 * calls stopSelf with the newest start id, and onDestroy shuts the pool down.
 */
package com.rensavel.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Like IntentService, but handles the intents in a thread pool that the subclass configures. The
 * service stops itself once no intent is pending.
 */
public abstract class ThreadPoolIntentService extends Service {

    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Volatile so that pool threads see the start id written on the main thread.
     */
    private volatile int lastStartId;
    private ExecutorService executor;

    public static final class PoolConfigurator {
        private final int threads;

        private PoolConfigurator(int threads) {
            this.threads = threads;
        }

        ExecutorService createExecutor() {
            return Executors.newFixedThreadPool(threads);
        }
    }

    protected static PoolConfigurator asFixedThreadPool(int threads) {
        return new PoolConfigurator(threads);
    }

    protected abstract PoolConfigurator setupConfigurator();

    /** Runs on a pool thread. */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = setupConfigurator().createExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Counted before queueing, so a task that finishes in the meantime cannot see zero while
        // this intent still waits.
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } finally {
                    if (pending.decrementAndGet() == 0) {
                        // stopSelf(startId) stops the service only if no newer start has arrived,
                        // so an intent delivered after this id keeps the service running.
                        stopSelf(lastStartId);
                    }
                }
            }
        });
        // Not sticky: if the process is killed, its pending intents are dropped instead of the
        // service being restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

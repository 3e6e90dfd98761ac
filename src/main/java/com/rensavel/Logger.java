package com.rensavel;

import android.util.Log;

/**
 * Debug logging of the app.
 */
public final class Logger {

    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }
}

// Plain stand-in for the Crashlytics crash-report service: messages go to the device log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }
}

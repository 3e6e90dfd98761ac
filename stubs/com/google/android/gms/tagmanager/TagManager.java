// Plain stand-in for the Google Tag Manager service: one data layer per process, nothing is sent anywhere.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static TagManager sInstance;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager();
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}

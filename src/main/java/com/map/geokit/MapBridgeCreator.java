/*
 * A single factory point that builds a MapController from the activity, data callback, bounder and
 * default position and exposes it only as a MapBridge.
 */
package com.map.geokit;

import android.app.Activity;

import com.map.geokit.interfaces.MapBounder;
import com.map.geokit.interfaces.MapBridge;
import com.map.geokit.interfaces.MapDataCallback;
import com.mirivex.android.Position;

public class MapBridgeCreator {
    public static MapBridge create(Activity activity, MapDataCallback callback, MapBounder mapBounder, Position defaultPosition) {
        return new MapController(activity, callback, mapBounder, defaultPosition);
    }
}

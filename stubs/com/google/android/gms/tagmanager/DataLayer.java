// Plain stand-in for the Google Tag Manager data layer: keeps every pushed map in memory, in order.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private final List<Map<String, Object>> pushed = new ArrayList<Map<String, Object>>();

    public synchronized void push(Map<String, Object> map) {
        pushed.add(new HashMap<String, Object>(map));
    }

    public void pushEvent(String event, Map<String, Object> map) {
        Map<String, Object> withEvent = new HashMap<String, Object>(map);
        withEvent.put("event", event);
        push(withEvent);
    }

    /** Everything pushed so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushed() {
        return new ArrayList<Map<String, Object>>(pushed);
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

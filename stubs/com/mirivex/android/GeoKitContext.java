// Stands in for the map SDK com.mirivex.android: the map's view size and readiness.
package com.mirivex.android;

public class GeoKitContext {

    /** View size in pixels; the caller sets it and GeoKitView replaces it with its laid-out size. */
    public int height;
    public int width;
    public GeoKitView worldView;
    public boolean isMapReady;
    public boolean isViewPortReady;
}

/*
 * Contract for fitting the map to its content and centering it on a position.
 */
package com.map.geokit.interfaces;

import com.mirivex.android.Position;

public interface MapBounder {
    public void boundMap();

    /**Center given point*/
    public void centerInPosition(Position position, int zoom, boolean isAnimated);
}

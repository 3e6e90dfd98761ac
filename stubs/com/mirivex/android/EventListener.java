// Stands in for the map SDK com.mirivex.android: map gestures and camera changes.
package com.mirivex.android;

public interface EventListener {

    /** overlay is the top overlay nearest to the finger (or null), distance is below 1 on its image. */
    void onMapSingleTap(Position position, Overlay overlay, double distance);

    void onMapDoubleTap(Position position, Overlay overlay, double distance);

    void onMapLongPress(Position position, Overlay overlay, double distance);

    void onMapMoved(Position oldPosition, Position newPosition);

    void onMapZoomed(double oldZoom, double newZoom);
}

// Stands in for the map SDK com.mirivex.android: anything drawn on the map.
package com.mirivex.android;

import android.view.View;

public interface Overlay {

    Position getPosition();

    /** Offset of the image centre from the position's pixel: x to the right, y upwards. */
    Point getAnchor();

    /** The drawn view, or null for overlays without one (lines). */
    View getView();
}

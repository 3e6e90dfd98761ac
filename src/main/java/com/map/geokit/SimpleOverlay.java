/*
 * Extends the map library's Annotation with two extra pieces of state: a back-reference to the
 * SimpleMarkerHolder that built it, and a z-level that starts at 20. Each dialog holder here sets
 * the tag to itself and lowers the z-level to 10 right after construction. Code that holds only
 * the overlay can therefore reach its holder through getTag.
 */
package com.map.geokit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.map.geokit.holders.SimpleMarkerHolder;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.overlay.Annotation;

public class SimpleOverlay extends Annotation {

    private SimpleMarkerHolder tag;

    private int zLevel = 20;

    public SimpleOverlay(Position pos, Point buttomLeftPoint, boolean draggable, String id, String title, Bitmap image, Context context) {
        super(pos, buttomLeftPoint, draggable, id, title, image, context);
    }

    public SimpleOverlay(Position pos, Point buttomLeftPoint, boolean draggable, String id, String title, View view, int width, int height, Context context) {
        super(pos, buttomLeftPoint, draggable, id, title, view, width, height, context);
    }

    public void setTag(SimpleMarkerHolder tag) {
        this.tag = tag;
    }

    public SimpleMarkerHolder getTag() {
        return tag;
    }

    public void setZLevel(int zLevel) {
        this.zLevel = zLevel;
    }

    public int getZLevel() {
        return zLevel;
    }
}

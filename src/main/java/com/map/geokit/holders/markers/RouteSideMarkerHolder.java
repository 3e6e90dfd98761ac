/*
 * Marks the start or the end of a route, chosen by the begin flag. Its bitmap is decoded directly
 * from a drawable resource rather than inflated from a layout and measured. Taps are ignored, and
 * clone keeps the same flag and the current position.
 */
package com.map.geokit.holders.markers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rensavel.R;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

public class RouteSideMarkerHolder extends SimpleMarkerHolder {
    public static final String TAG = RouteSideMarkerHolder.class.getSimpleName();

    public static final int FLAG_WIDTH = 25;
    public static final int FLAG_HEIGHT = 25;

    private boolean begin;

    public RouteSideMarkerHolder(MapBridge controller, Position start, boolean begin) {
        super(controller, start);
        this.begin = begin;
        initMarker(start);
    }

    @Override
    public void onClick(int x, int y) {

    }

    @Override
    protected void initMarker(Position start) {
        // The bitmap's size is whatever size the decoded drawable has; no dp scaling is applied in
        // this code.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), begin ? R.drawable.route_start : R.drawable.route_end);
        // The anchor offset is zero horizontally and half the decoded bitmap's height vertically.
        Point anchor = new Point(0, bitmap.getHeight() / 2);
        marker = new SimpleOverlay(start, anchor, true, "", "", bitmap, activity);
        marker.setTag(this);
    }

    @Override
    public SimpleMarkerHolder clone() {
        return new RouteSideMarkerHolder(controller, marker.getPosition(), this.begin);
    }
}

/*
 * Builds a small map marker by inflating a layout, drawing it into a bitmap and wrapping that
 * bitmap in a SimpleOverlay that carries this holder as its tag. The constructor calls initMarker
 * after super, so the overlay exists once construction returns. Taps do nothing, and clone
 * rebuilds the marker at the overlay's current position.
 */
package com.map.geokit.holders.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rensavel.R;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

/**
 * Holder class for blue dot marker
 */
public class BlueDotHolder extends SimpleMarkerHolder {
    public static final String TAG = BlueDotHolder.class.getSimpleName();
    public static final int FLAG_WIDTH = 15;
    public static final int FLAG_HEIGHT = 15;

    public BlueDotHolder(MapBridge controller, Position start) {
        super(controller, start);
        initMarker(start);
    }

    @Override
    public void onClick(int x, int y) {

    }

    @Override
    protected void initMarker(Position start) {
        View userMarker = activity.getLayoutInflater().inflate(R.layout.blue_dot_layout, null, false);
        // The target size is 15 dp on each side, scaled by the inherited density. For example,
        // density 2 gives (int) 30.0, which is 30 px square.
        userMarker = measure(activity, (int) (FLAG_WIDTH * density), (int) (FLAG_HEIGHT * density), userMarker);
        Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);
        Point anchor = new Point(0, 0);
        marker = new SimpleOverlay(start, anchor, true, "", "", bitmap, activity);
        marker.setTag(this);
        // Z level 18 is the same level that star markers get in MarkerHolder.
        marker.setZLevel(18);
    }

    @Override
    public SimpleMarkerHolder clone() {
        return new BlueDotHolder(controller, marker.getPosition());
    }

}

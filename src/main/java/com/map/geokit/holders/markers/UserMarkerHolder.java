/*
 * Draws a cross-shaped marker from a layout rendered into a bitmap and wraps it in a SimpleOverlay
 * tagged with this holder. The busy flag does not change how the marker looks. It is only passed
 * on to the user marker dialog shown on a tap and exposed through isBusy. clone carries the flag
 * and the current position over to a new holder.
 */
package com.map.geokit.holders.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rensavel.R;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.holders.dialogs.UserMarkerDialogHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

public class UserMarkerHolder extends SimpleMarkerHolder {

    public static final String TAG = UserMarkerHolder.class.getSimpleName();

    public static final int FLAG_WIDTH = 29;
    public static final int FLAG_HEIGHT = 45;
    private boolean busy = false;

    public UserMarkerHolder(MapBridge controller, Position start, boolean busy) {
        super(controller, start);
        this.busy = busy;
        initMarker(start);
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onClick(int x, int y) {
        // The dialog opens at the overlay's current position, which may differ from the position
        // given to the constructor.
        UserMarkerDialogHolder.showDialog(marker.getPosition(), controller, busy);
    }

    @Override
    protected void initMarker(Position start) {
        View userMarker = activity.getLayoutInflater().inflate(R.layout.map_marker_cross, null, false);
        // At 29 by 45 dp and density 2, the marker is 58x90 px.
        userMarker = measure(activity, (int) (FLAG_WIDTH * density), (int) (FLAG_HEIGHT * density), userMarker);
        Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);
        // The anchor offset is zero horizontally and half the bitmap height vertically, for
        // example 45 for a 90 px tall bitmap.
        Point anchor = new Point(0, bitmap.getHeight() / 2);
        marker = new SimpleOverlay(start, anchor, true, "", "", bitmap, activity);
        marker.setTag(this);
    }

    @Override
    public SimpleMarkerHolder clone() {
        return new UserMarkerHolder(controller, marker.getPosition(), this.busy);
    }
}

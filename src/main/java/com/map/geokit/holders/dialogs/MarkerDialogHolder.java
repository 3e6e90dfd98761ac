/*
 * Shows a numbered entry as a dialog-style marker on the map and turns taps on it into data-proxy
 * actions. showDialog looks up the entry's position string, builds the holder and hands its
 * overlay to the controller. The constructor stores number and location before calling initMarker,
 * because initMarker reads both. initMarker renders the inflated layout into a bitmap and wraps it
 * in a SimpleOverlay tagged with this holder. onClick then splits the drawn area into horizontal
 * bands.
 */
package com.map.geokit.holders.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensavel.R;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

public class MarkerDialogHolder extends SimpleMarkerHolder implements DialogInterface {

    public static final String TAG = MarkerDialogHolder.class.getSimpleName();

    private int number;

    private String location;

    /**
     * Shows dialog holder on map
     *
     * @param position
     */
    public static void showDialog(Position position, MapBridge controller, int number) {
        MarkerDialogHolder dialogHolder = new MarkerDialogHolder(controller,
                position, number, controller.getDataProxy().getPositionString(number));
        controller.showMapDialog(dialogHolder.getOverlay());
    }

    public MarkerDialogHolder(MapBridge controller, Position position, int number, String location) {

        super(controller, position);
        this.number = number;
        this.location = location;
        initMarker(position);
    }


    @Override
    public void onClick(int x, int y) {
        // Taps are measured against the bitmap's pixel size, which is FLAG_HEIGHT dp times
        // density. At density 2 the height is 260 px, so y below 104 opens info, y from 104 to
        // below 234 reaches the action row, and the bottom 26 px do nothing.
        if (y < (FLAG_HEIGHT * density) * 0.4f) { //info
            controller.getDataProxy().info(number);
        } else if (y < (FLAG_HEIGHT * density) * 0.9f) {
            if (!TextUtils.isEmpty(location)) {
                // The left half of the 290 dp width finds nearby places and the right half asks
                // for directions; both need a non-empty location.
                if (x < (FLAG_WIDTH * density) * 0.5f) {
                    controller.getDataProxy().findNearby(number, location, marker.getPosition());
                } else {
                    controller.getDataProxy().directions(number, location, marker.getPosition());
                }
            }
        }
    }


    @Override
    protected void initMarker(Position position) {
        //Initialize custom dialog view
        View userMarker = activity.getLayoutInflater().inflate(R.layout.map_details_dialog, null, false);
        TextView title = (TextView) userMarker.findViewById(R.id.title);
        TextView locationText = (TextView) userMarker.findViewById(R.id.sub_title);
        title.setText(controller.getDataProxy().getTitle(number));

        if (location != null) {
            locationText.setText(location);
        }

        userMarker = measure(activity, (int) (FLAG_WIDTH * density), (int) (FLAG_HEIGHT * density), userMarker);
        final Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(),
                userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);


        Point buttomLeftPoint = new Point(0, (int) (bitmap.getHeight() / 2 + 45 * density));

        marker = new SimpleOverlay(position, buttomLeftPoint, true, "", "", bitmap, activity);
        marker.setTag(this);
        marker.setZLevel(10);
    }

    @Override
    public SimpleMarkerHolder clone() {
        return new MarkerDialogHolder(controller, marker.getPosition(), number, location);
    }

    private static final int FLAG_WIDTH = 290;

    private static final int FLAG_HEIGHT = 130;


}

/*
 * Draws a numbered map marker whose look depends on two flags: star picks the gold layouts with no
 * text, and highlighted picks the highlighted variant and a different z level. Any change of
 * highlight removes the old overlay from the controller, rebuilds it and adds the new one. On a
 * tap, phones open a dialog for the marker's number. Tablets instead walk every overlay on the map
 * and highlight each MarkerHolder sharing that number while unhighlighting the rest. Both cases
 * then report the number to the data proxy.
 */
package com.map.geokit.holders.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.rensavel.R;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.holders.dialogs.MarkerDialogHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;

/**
 * Holder class for regular marker
 */
public class MarkerHolder extends SimpleMarkerHolder {

    public static final String TAG = MarkerHolder.class.getSimpleName();

    public static final int FLAG_WIDTH = 29;
    public static final int FLAG_HEIGHT = 45;
    private static final double FLAG_GOLD_MULTIPLIER = 1.08;

    private final int number;//number for displaying on marker
    private final String text;
    private boolean star = false;
    private boolean highlighted = false;

    public MarkerHolder(MapBridge controller, Position start, int number, String text, boolean star, boolean highlight) {
        super(controller, start);
        this.number = number;
        this.text = text;
        this.star = star;
        this.highlighted = highlight;
        initMarker(start);
    }

    /**
     * Method for highlighting marker. In case if it is already set to a highlighted or unhighlighted state nothing happened
     * In case if it need to be changed, - it re-initializes marker.
     *
     * @param highlight
     */
    public void setHighlighted(boolean highlight) {
        // This does nothing when the state is unchanged. The old overlay is removed before
        // initMarker replaces the marker field; otherwise it would stay on the map with no
        // reference left to remove it.
        if (this.highlighted != highlight) {
            controller.remove(marker);
            this.highlighted = highlight;
            // The argument is read from the old overlay before initMarker overwrites the field, so
            // the rebuilt marker keeps the same position.
            initMarker(marker.getPosition());
            controller.add(marker);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getNumber() {
        return this.number;
    }

    @Override
    public void onClick(int x, int y) {
        if (!controller.getActivity().getResources().getBoolean(R.bool.isTablet)) {
            /** easy case for phone - just show marker dialog */
            MarkerDialogHolder.showDialog(getOverlay().getPosition(), controller, this.number);
        } else {
            /** case for tablet - iterates through all map markers and highlights the corresponding one */
            Overlay[] overlays = controller.getOverlays();
            // Any number of holders may share a number; each match is highlighted, including this
            // holder, and each non-match is unhighlighted. Holders whose state already matches are
            // skipped by setHighlighted.
            for (Overlay one : overlays) {
                if (one instanceof SimpleOverlay) {
                    SimpleOverlay overlay = (SimpleOverlay) one;
                    if (overlay.getTag() instanceof MarkerHolder) {
                        MarkerHolder markerHolder = (MarkerHolder) overlay.getTag();
                        if (markerHolder.getNumber() == this.number) {
                            markerHolder.setHighlighted(true);
                        } else {
                            markerHolder.setHighlighted(false);
                        }
                    }
                }
            }
        }
        // This runs on both phones and tablets, after the dialog or the highlight pass.
        controller.getDataProxy().markerClick(this.number);
    }

    @Override
    protected void initMarker(Position start) {
        View userMarker;
        if (!this.star) {
            if (this.highlighted) {
                userMarker = activity.getLayoutInflater().inflate(R.layout.map_marker_highlighted, null, false);
            } else {
                userMarker = activity.getLayoutInflater().inflate(R.layout.map_marker, null, false);
            }
            TextView markerText = userMarker.findViewById(R.id.marker_text);
            // Text longer than two characters, such as "123", gets a 10 dip size so it fits. The
            // text must be non-null here for non-star markers, or length() throws.
            if (text.length() > 2) {
                markerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            markerText.setText(this.text);
        } else {
            if (this.highlighted) {
                userMarker = activity.getLayoutInflater().inflate(R.layout.map_marker_gold_highlighted, null, false);
            } else {
                userMarker = activity.getLayoutInflater().inflate(R.layout.map_marker_gold, null, false);
            }
        }
        // Star markers are scaled by 1.08. With density 2, a gold marker is (int) 62.64 by (int)
        // 97.2, which is 62x97 px; a plain marker is 58x90 px.
        userMarker = measure(activity, (int) (FLAG_WIDTH * density * (this.star ? FLAG_GOLD_MULTIPLIER : 1)), (int) (FLAG_HEIGHT * density * (this.star ? FLAG_GOLD_MULTIPLIER : 1)), userMarker);
        Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);
        // The anchor offset is zero horizontally and half the bitmap height vertically, for
        // example 45 for a 90 px tall bitmap.
        Point anchor = new Point(0, bitmap.getHeight() / 2);
        marker = new SimpleOverlay(start, anchor, true, "", "", bitmap, activity);
        marker.setTag(this);
        if (this.star) {
            marker.setZLevel(18);
        }
        // This check runs after the star check, so a highlighted gold marker ends at level 15, not
        // 18. Plain unhighlighted markers keep the overlay's default level.
        if (highlighted) {
            marker.setZLevel(15);
        }
    }

    @Override
    public SimpleMarkerHolder clone() {
        // The copy carries the current highlight state and position.
        return new MarkerHolder(controller, marker.getPosition(), this.number, this.text, this.star, this.highlighted);
    }

}

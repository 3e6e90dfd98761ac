/*
 * Marks one step of a route with a circle marker, where number is the index of that step in the
 * route's instruction list. On a tap, the instruction is rendered to text, shown in a
 * RouteCircleDialogHolder overlay at this marker's position, and made the route bridge's current
 * point. The step number is then sent to the data proxy. The RouteManager passed in is kept for
 * reading the route response and is handed on to clones.
 */
package com.map.geokit.holders.markers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rensavel.R;
import com.map.geokit.RouteManager;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.holders.dialogs.RouteCircleDialogHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.api.RouteUtility;

public class RouteCircleHolder extends SimpleMarkerHolder {
    public static final String TAG = RouteCircleHolder.class.getSimpleName();

    private static final int CIRCLE_SIZE = 45;
    public static final int CIRCLE_REAL_SIZE = 20;
    private int number;
    private RouteManager manager;

    public RouteCircleHolder(MapBridge controller, Position start, int number, RouteManager drawer) {
        super(controller, start);
        this.number = number;
        this.manager = drawer;
        initMarker(start);
    }

    public RouteManager getRouteDrawer() {
        return manager;
    }

    @Override
    public void onClick(int x, int y) {
        // The number must be a valid index into the instruction list, or get throws.
        RouteInstruction instruction = manager.getRouteResponse().getRoute().getInstructions().get(this.number);
        String text = RouteUtility.render2(instruction, activity.getResources());
        RouteCircleDialogHolder holder = new RouteCircleDialogHolder(controller, getOverlay().getPosition(), text, this.number);
        // First the dialog is shown, then the current point is moved to this step, and then
        // listeners are notified.
        controller.showMapDialog(holder.getOverlay());
        controller.getRouteBridge().setCurrentPoint(this.number);
        controller.getDataProxy().routeMarkerClick(number);
    }

    @Override
    protected void initMarker(Position start) {
        View userMarker = activity.getLayoutInflater().inflate(R.layout.map_route_circle, null, false);
        // The circle is 45 dp square; with density 2 that is 90x90 px.
        userMarker = measure(activity, (int) (CIRCLE_SIZE * density), (int) (CIRCLE_SIZE * density), userMarker);
        Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);
        Point anchor = new Point(0, 0);
        marker = new SimpleOverlay(start, anchor, true, "", "", bitmap, activity);
        marker.setTag(this);
    }

    @Override
    public SimpleMarkerHolder clone() {
        return new RouteCircleHolder(controller, marker.getPosition(), this.number, this.manager);
    }
}

// Stands in for the map SDK com.mirivex.android: a route's line through its instruction points.
package com.mirivex.android.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteInstruction;

import java.util.Properties;

public class Polyline implements Overlay {

    private final Route route;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** properties: stroke_color and stroke_width (numbers). */
    public Polyline(Route route, Properties properties) {
        this.route = route;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(((Number) properties.getOrDefault("stroke_color", 0xFF3366CC)).intValue());
        paint.setStrokeWidth(((Number) properties.getOrDefault("stroke_width", 5)).floatValue());
    }

    public void draw(Canvas canvas, GeoKit geoKit) {
        Path path = new Path();
        for (RouteInstruction instruction : route.getInstructions()) {
            Point p = geoKit.toPixels(instruction.getPosition());
            if (path.isEmpty()) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public Position getPosition() {
        return route.getInstructions().get(0).getPosition();
    }

    @Override
    public Point getAnchor() {
        return new Point(0, 0);
    }

    @Override
    public View getView() {
        return null;
    }
}

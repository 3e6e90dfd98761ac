// Stands in for the map SDK com.mirivex.android: the map view. No tiles; it draws the overlays at
// their pixels on a plain background and turns taps, double taps and long presses into GeoKit events.
package com.mirivex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mirivex.android.overlay.Polyline;

public class GeoKitView extends View {

    GeoKit geoKit;
    private final GestureDetector detector;

    public GeoKitView(Context context) {
        this(context, null);
    }

    public GeoKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return gesture(GeoKit.SINGLE_TAP, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return gesture(GeoKit.DOUBLE_TAP, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                gesture(GeoKit.LONG_PRESS, e);
            }
        });
    }

    private boolean gesture(int kind, MotionEvent e) {
        if (geoKit != null) {
            geoKit.dispatch(kind, e.getX(), e.getY());
        }
        return true;
    }

    public void requestRender() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (geoKit != null) {
            geoKit.sized(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (geoKit == null) {
            return;
        }
        for (Overlay overlay : geoKit.overlaysBottomFirst()) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).draw(canvas, geoKit);
            } else if (overlay.getView() != null) {
                Rect r = geoKit.imageRect(overlay);
                canvas.save();
                canvas.translate(r.left, r.top);
                overlay.getView().draw(canvas);
                canvas.restore();
            }
        }
    }
}

/*
 * Base class for map markers that are drawn as bitmaps and answer taps. The constructor caches the
 * controller's activity and screen density. Subclasses build the SimpleOverlay in initMarker, and
 * callers fetch it with getOverlay.
 */
package com.map.geokit.holders;

import android.app.Activity;
import android.view.View;

import com.map.geokit.SimpleOverlay;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;

public abstract class SimpleMarkerHolder {

    protected MapBridge controller;

    protected Activity activity;

    protected SimpleOverlay marker;

    protected float density;

    public SimpleMarkerHolder(MapBridge controller, Position position) {
        this.controller = controller;
        this.activity = controller.getActivity();
        density = activity.getResources().getDisplayMetrics().density;
    }

    public abstract void onClick(int x, int y);

    public Overlay getOverlay() {
        return marker;
    }

    protected abstract void initMarker(Position position);

    /**
     * Forces the view to exactly width by height pixels and lays it out at the origin, so it can
     * be drawn onto a bitmap while detached.
     */
    protected View measure(Activity activity, int width, int height, View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        view.layout(0, 0, width, height);
        return view;
    }

    @Override
    public abstract SimpleMarkerHolder clone();
}

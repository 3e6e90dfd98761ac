package com.rensavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.map.geokit.SimpleOverlay;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.rensavel.fragments.MapFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Finds the map's holders and touches the map view as a finger would, for the map screen tests. */
public final class MapGestures {

	private MapGestures() {
	}

	public static <T> List<T> holders(MapFragment mapFragment, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Overlay overlay : mapFragment.getMapBridge().getOverlays()) {
			if (overlay instanceof SimpleOverlay && type.isInstance(((SimpleOverlay) overlay).getTag())) {
				list.add(type.cast(((SimpleOverlay) overlay).getTag()));
			}
		}
		return list;
	}

	public static float[] pixelOf(MapFragment mapFragment, Position position) {
		Point p = mapFragment.getMapBridge().getGeoKit().toPixels(position);
		return new float[] { p.getX(), p.getY() };
	}

	/** Pixel at the fractions fx, fy of the overlay's drawn image. */
	public static float[] pixelOn(MapFragment mapFragment, Overlay overlay, double fx, double fy) {
		Point p = mapFragment.getMapBridge().getGeoKit().toPixels(overlay.getPosition());
		int w = overlay.getView().getWidth();
		int h = overlay.getView().getHeight();
		return new float[] { (float) (p.getX() + overlay.getAnchor().getX() - w / 2.0 + fx * w),
				(float) (p.getY() - overlay.getAnchor().getY() - h / 2.0 + fy * h) };
	}

	public static void touch(View map, int action, float[] at, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		map.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Down and up, held for holdMillis. */
	public static void press(View map, float[] at, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, at, down);
		if (holdMillis > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		}
		touch(map, MotionEvent.ACTION_UP, at, down);
	}

	/** A single tap, confirmed once the double-tap time has passed. */
	public static void tap(View map, float[] at) {
		press(map, at, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}

/*
 * Fits the map view to its overlays through the MapBridge and its GeoKit map object. boundMap
 * picks one of three cases by overlay count. With none it recenters on the default location, and
 * with one it centers on that overlay one zoom level closer. With several it builds a bounding box
 * over the SimpleOverlay positions and lets the map derive a zoom level that fits the box. On
 * tablets the box's center is shifted before it is applied.
 */
package com.map.geokit;

import android.util.Log;

import com.rensavel.R;
import com.map.geokit.holders.markers.RouteCircleHolder;
import com.map.geokit.interfaces.MapBounder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Box;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;

public class MapBounderDefault implements MapBounder {
	public static final String TAG = MapBounderDefault.class.getSimpleName();
	public MapBridge mapBridge;

	public MapBounderDefault(MapBridge mapBridge) {
		this.mapBridge = mapBridge;
	}

	@Override
	public void boundMap() {
		Overlay[] overlays = mapBridge.getOverlays();
		if (overlays.length == 0) {
			mapBridge.centerInDefaultLocation();
		} else if (overlays.length == 1) {
			Log.w(TAG, "boundMap zoomLevel + 1 (=correction factor)");
			// Example: at zoom level 12, a single overlay becomes the center at level 13.
			int finalZoomLevel = mapBridge.getGeoKit().getZoomLevel() + 1;
			mapBridge.getGeoKit().setCenterAndZoomLevel(
					overlays[0].getPosition(), finalZoomLevel, false);

		} else if (overlays.length > 1) {
			MapBox boundingBox = calculateBoundingBox();
			int zoomLevel = mapBridge.getGeoKit().getBoundsZoomLevel(
					boundingBox);
			// Only logged; the computed zoom level is applied unchanged.
			if (zoomLevel < 2) {
				Log.w(TAG,
						"zoom level is under 2 - gray map??? if so: recenter and set zoom to 2");
			}
			// The isTablet resource flag chooses between the offset tablet centering and a plain
			// center on the box.
			boolean isTablet = mapBridge.getActivity().getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				centerInPositionForTablet(boundingBox, zoomLevel);
			} else {
				centerInPosition(boundingBox.getCenter(), zoomLevel, false);
			}
		}
	}

	@Deprecated
	private void recenter(MapBox box, Overlay[] overlays) {
		int zoomLevel = mapBridge.getGeoKit().getBoundsZoomLevel(box);
		Position boundingCenter = box.getCenter();
		if (zoomLevel < 2) {
			boundingCenter = overlays[overlays.length / 2].getPosition();
			zoomLevel = mapBridge.getGeoKit().getZoomLevel() + 1;
			if (zoomLevel < 2) {
				zoomLevel = 2;
			}
		}

	}

	@Override
	public void centerInPosition(Position pos, int zoomLevel, boolean animated) {
		mapBridge.getGeoKit().setCenterAndZoomLevel(pos, zoomLevel, false);
	}

	/**
	 * Moves the center east by a quarter of the box width and north by a twentieth of its height,
	 * then applies the given zoom. Example: a box spanning longitude 10 to 14 and latitude 50 to
	 * 52 has center 12, 51 and is centered at 13, 51.1. Any exception is logged, and the method
	 * returns without the success log.
	 */
	public void centerInPositionForTablet(MapBox box, int zoomlevel) {
		Position position = null;
		try {
			double longitudeSpan = (box.getNorthEast().getWGS84Longitude() - box
					.getSouthWest().getWGS84Longitude());
			double latitudeSpan = box.getNorthEast().getWGS84Latitude()
					- box.getSouthWest().getWGS84Latitude();
			Position center = new MapBox(box).getCenter();
			double longitude = center.getWGS84Longitude() + .25 * longitudeSpan;
			double latitude = center.getWGS84Latitude() + .05 * latitudeSpan;
			Position result = new Position(1, longitude, latitude);
			mapBridge.getGeoKit().setCenterAndZoomLevel(result, zoomlevel, false);
			position = result;
		} catch (Exception ex) {
			// position is still null here, so only the zoom level is logged.
			Log.e(TAG, String.format(
					"Exception centerInPosition - zoomlevel: %d",
					zoomlevel), ex);
			return;
		}
		Log.w(TAG, String.format(
				"CenterInPosition - pos: %f:%f, zoomlevel: %d",
				position.getWGS84Latitude(), position.getWGS84Longitude(),
				zoomlevel));
	}

	/**
	 * Takes the route bounds from the first SimpleOverlay whose tag is a RouteCircleHolder.
	 */
	private MapBox getBoundingBoxForRoute() {
		Overlay[] overlays = mapBridge.getOverlays();
		RouteCircleHolder holder = null;
		for (Overlay overlay : overlays) {
			if (overlay instanceof SimpleOverlay) {
				SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
				if (simpleOverlay.getTag() instanceof RouteCircleHolder) {
					holder = (RouteCircleHolder) simpleOverlay.getTag();
					break;
				}
			}
		}
		return new MapBox(holder.getRouteDrawer().getRouteResponse().getRoute().getBounds());
	}

	/**
	 * Scans only SimpleOverlay instances for the extreme longitudes and latitudes. Starting from
	 * plus and minus Float.MAX_VALUE makes the first overlay set all four bounds; if no overlay is
	 * a SimpleOverlay, the bounds keep those start values.
	 */
	private MapBox calculateBoundingBox() {
		Overlay[] overlays = mapBridge.getOverlays();
		double west = Float.MAX_VALUE;
		double south = Float.MAX_VALUE;
		double east = -Float.MAX_VALUE;
		double north = -Float.MAX_VALUE;
		for (Overlay overlay : overlays) {
			if (overlay instanceof SimpleOverlay) {
				if (west > overlay.getPosition().getWGS84Longitude()) {
					west = overlay.getPosition().getWGS84Longitude();
				}
				if (east < overlay.getPosition().getWGS84Longitude()) {
					east = overlay.getPosition().getWGS84Longitude();
				}
				// Latitudes do not wrap, so they are compared as they are stored.
				double latitude = overlay.getPosition().getWGS84Latitude();
				if (south > latitude) {
					south = overlay.getPosition().getWGS84Latitude();
				}
				if (north < latitude) {
					north = overlay.getPosition().getWGS84Latitude();
				}
			}
		}
		// Example: overlays at longitudes 2 and 5 and latitudes 40 and 43 give corners 5, 43 and
		// 2, 40.
		Box box = new Box(new Position(1, east, north), new Position(1,west, south));
		return new MapBox(box);
	}
}

/*
 * Drives a GeoKit map inside an Activity and keeps a stack of layers, each pairing a list of
 * overlays with a RouteManager, where only the top layer is drawn and edited. start must run
 * before anything that touches geoKit: it creates the map, attaches it to the view, starts the
 * location manager and pushes the first layer. add, remove and clear change both the top list and
 * the map, so the two stay in step. popStack drops the top layer and redraws the one below,
 * cloning marker holders and leaving dialogs out. Taps, double taps and long presses arrive
 * through the nested listener, which opens marker handlers, zooms in, or places a user marker with
 * its dialog.
 */
package com.map.geokit;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.rensavel.R;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.holders.dialogs.DialogInterface;
import com.map.geokit.holders.dialogs.UserMarkerDialogHolder;
import com.map.geokit.holders.markers.MarkerHolder;
import com.map.geokit.holders.markers.UserMarkerHolder;
import com.map.geokit.interfaces.MapBounder;
import com.map.geokit.interfaces.MapBridge;
import com.map.geokit.interfaces.MapDataCallback;
import com.map.geokit.interfaces.RouteBridge;
import com.mirivex.android.EventListener;
import com.mirivex.android.GeoKit;
import com.mirivex.android.GeoKitView;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.overlay.Annotation;

import java.util.ArrayList;

public class MapController implements MapBridge {

    public static final String TAG = MapController.class.getSimpleName();

    private final Activity activity;
    private final Handler handler;
    /**
     * Kept parallel to routeDrawersStack: pushStack adds to both and popStack removes from both,
     * so index i of each belongs to the same layer; only the last list matches what geoKit shows.
     */
    private final ArrayList<ArrayList<Overlay>> overlaysStack;
    private final ArrayList<RouteManager> routeDrawersStack;

    private GeoKit geoKit;
    private GeokitLocationManager geokitLocationManager;
    private GeoKitView geoKitView;
    private final Position defaultPosition;

    private final MapDataCallback dataProxy;
    private MapEventListener mapEventListener;
    private MapBounder mapBounder;

    public MapController(Activity activity, MapDataCallback dataProxy, MapBounder mapBounder, Position defaultPosition) {
        this.activity = activity;
        this.dataProxy = dataProxy;
        this.defaultPosition = defaultPosition;

        // A null bounder falls back to MapBounderDefault built on this controller.
        if (mapBounder == null) {
            this.mapBounder = new MapBounderDefault(this);
        } else {
            this.mapBounder = mapBounder;
        }

        // Bound to the main looper; GeoKit gets it in start, and RouteListener posts route results
        // through it so they are handled on the UI thread.
        this.handler = new Handler(activity.getMainLooper());
        this.overlaysStack = new ArrayList<>();
        this.routeDrawersStack = new ArrayList<RouteManager>();
    }

    @Override
    public void start() {

        geoKit = new GeoKit(activity, handler);

        mapEventListener = new MapEventListener(this);
        geoKit.addEventListener(mapEventListener);

        geoKitView = (GeoKitView) activity.findViewById(R.id.view_map);

        // The full display size, not the map view's size, goes into the GeoKit context, and this
        // happens before the view is attached.
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        geoKit.getGeoKitContext().height = height;
        geoKit.getGeoKitContext().width = width;

        geoKit.attachToView(geoKitView);
        geoKit.clearOverlays();
        geoKit.refresh();

        geokitLocationManager = new GeokitLocationManager(activity);
        geokitLocationManager.start();

        // Only the first start pushes a layer; a later call leaves the stack depth as it is.
        if (overlaysStack.size() == 0) {
            pushStack();
        }
    }

    @Override
    public RouteBridge getRouteBridge() {
        // Returns the top layer's RouteManager, or null before any layer exists.
        if (routeDrawersStack.size() > 0) {
            return routeDrawersStack.get(routeDrawersStack.size()-1);
        } else {
            return null;
        }
    }

    @Override
    public void pushStack() {
        // The new layer starts empty on the map; the layer below keeps its list but is no longer
        // drawn until popStack returns to it.
        overlaysStack.add(new ArrayList<Overlay>());
        routeDrawersStack.add(new RouteManager(this));
        geoKit.clearOverlays();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void popStack() {
        // The base layer is never popped, so with one layer this does nothing.
        if (overlaysStack.size() > 1) {
            geoKit.clearOverlays();
            overlaysStack.remove(overlaysStack.size() - 1);
            if (routeDrawersStack.size() > 0) {
                routeDrawersStack.remove(routeDrawersStack.size() - 1);
            }

            // After the removal getOverlays copies the list of the layer below; clear then empties
            // that list and the map so refresh can re-add each overlay without duplicates.
            // Example: with layers [A, B], popping B copies A's overlays, empties A and adds them
            // back one by one.
            Overlay[] overlayCopies = getOverlays();
            clear();

            refresh(overlayCopies);
        }
    }

    /**
     * A SimpleOverlay whose tag is a dialog is dropped; any other SimpleOverlay is replaced by the
     * overlay of a clone of its holder; overlays of other types are re-added as they are.
     */
    private void refresh(Overlay[] overlays) {
        for (Overlay overlay : overlays) {
            if (overlay instanceof SimpleOverlay) {
                SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
                if (!(simpleOverlay.getTag() instanceof DialogInterface)) {
                    SimpleMarkerHolder holder = simpleOverlay.getTag().clone();
                    add(holder.getOverlay());
                }
            } else {
                add(overlay);
            }
        }
    }

    @Override
    public int stackSize() {
        return overlaysStack.size();
    }

    @Override
    public void boundMap() {
        // Any exception from the bounder is logged and not rethrown, so callers such as
        // RouteListener carry on.
        try {
            mapBounder.boundMap();
        } catch (Exception ex) {
            Log.e(TAG, "Exception during boundMap", ex);
        }
    }

    @Override
    public void addMarker(int id, Position position, String text, boolean gold, boolean highlight) {
        MarkerHolder markerHolder = new MarkerHolder(this, position, id, text, gold, highlight);
        add(markerHolder.getOverlay());
    }

    @Override
    public MapDataCallback getDataProxy() {
        return dataProxy;
    }

    public GeokitLocationManager getGeokitLocationManager() {
        return geokitLocationManager;
    }

    /**
     * Returns a new array holding the top list, or an empty array with no layers, so callers may
     * remove overlays while looping over it.
     */
    @Override
    public Overlay[] getOverlays() {
        ArrayList<Overlay> list = new ArrayList<>();
        if (overlaysStack.size() > 0) {
            list = overlaysStack.get(overlaysStack.size() - 1);
        }
        return list.toArray(new Overlay[list.size()]);
    }

    @Override
    public GeoKit getGeoKit() {
        return geoKit;
    }

    @Override
    public void add(Overlay overlay) {

        // With no layers the overlay lands in a throwaway list and only on the map.
        ArrayList<Overlay> list = new ArrayList<>();
        if (overlaysStack.size() > 0) {
            list = overlaysStack.get(overlaysStack.size() - 1);
        }

        list.add(overlay);
        // Overlays that are not SimpleOverlay get z level 20; a SimpleOverlay supplies its own.
        int zLevel = 20;
        if (overlay instanceof SimpleOverlay) {
            SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
            zLevel = simpleOverlay.getZLevel();
        }

        geoKit.addOverlay(overlay, zLevel);
    }

    @Override
    public void centerInPosition(Position pos, int zoomLevel, boolean animated) {
        mapBounder.centerInPosition(pos, zoomLevel, animated);
    }

    @Override
    public void showMapDialog(Overlay dialog) {

        // At most one dialog from this call stays on the top layer; the map then centres on it at
        // the current zoom.
        clearMapDialogs();
        add(dialog);

        centerInPosition(dialog.getPosition(), geoKit.getZoomLevel(), false);
    }

    @Override
    public void clearMapDialogs() {

        // Loops over a copy, so remove can change the top list during the loop.
        Overlay[] overlays = getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof SimpleOverlay) {
                SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
                if (simpleOverlay.getTag() instanceof DialogInterface) {
                    remove(overlay);
                }
            }
        }
    }

    @Override
    public void remove(Overlay overlay) {

        // With no layers nothing is removed, not even from the map.
        if (overlaysStack.size() >= 1) {
            ArrayList<Overlay> list = overlaysStack.get(overlaysStack.size() - 1);
            list.remove(overlay);
            geoKit.removeOverlay(overlay);
        }
    }

    @Override
    public void clear() {

        if (overlaysStack.size() >= 1) {
            ArrayList<Overlay> list = overlaysStack.get(overlaysStack.size() - 1);
            list.clear();
            geoKit.clearOverlays();
        }
    }

    @Override
    public void stop() {
        // Both objects are created in start, so stop needs start to have run first.
        geoKit.stop();
        geokitLocationManager.stop();
    }

    @Override
    public void pause() {
        geoKit.pause();
    }

    @Override
    public void resume() {
        geoKit.resume();
    }

    @Override
    public void centerInDefaultLocation() {
        // Always uses zoom level 5, without animation.
        geoKit.setCenterAndZoomLevel(defaultPosition, 5, false);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Nested class, so it reads the controller's private geoKit directly.
     */
    public static final class MapEventListener implements EventListener {

        private final MapController mapController;

        public MapEventListener(MapController mapController) {
            this.mapController = mapController;
        }

        @Override
        public void onMapSingleTap(Position pos, Overlay overlay, double distance) {
            if (overlay instanceof SimpleOverlay) {
                //calculate tap position relative to the clicked marker
                Point tapPixels = mapController.geoKit.toPixels(pos);
                // Both points are in screen pixels; the marker's top-left is taken as its position
                // shifted by the anchor, and the tap is made relative to it. Example: tap (110,
                // 200), marker (100, 210), anchor (0, 20), view 40x40 gives offset (100, 190) and
                // local tap (110+20-100, 200+20-190) = (30, 30).
                Point markerPixels = mapController.geoKit.toPixels(overlay.getPosition());

                int markerOffsetX = markerPixels.getX() + overlay.getAnchor().getX();
                int markerOffsetY = markerPixels.getY() - overlay.getAnchor().getY();

                int localTapX = tapPixels.getX() + overlay.getView().getWidth()/2 - markerOffsetX;
                int localTapY = tapPixels.getY() + overlay.getView().getHeight()/2 - markerOffsetY;

                Log.d(TAG, "single tap on overlay: " + ((Annotation)overlay).infoTitle() + " @ distance: " + distance);
                Log.d(TAG, "tap pixel coordinate relative to overlay: " + localTapX + " " + localTapY);

                // Only a distance within (-1, 1) counts as a hit on the marker; otherwise the tap
                // falls through and closes dialogs like a tap on empty map.
                if (distance < 1.0 && distance > -1.0) {
                    SimpleOverlay simpleOverlay = (SimpleOverlay) overlay;
                    SimpleMarkerHolder simpleMarkerHolder = simpleOverlay.getTag();
                    simpleMarkerHolder.onClick(localTapX, localTapY);
                    return;
                }
            }

            Log.d(TAG, "onMapSingleTap");
            // Any tap that did not hit a marker closes the open dialogs.
            mapController.clearMapDialogs();
        }

        @Override
        public void onMapDoubleTap(Position position, Overlay overlay, double distance) {
            int currentZoom = mapController.geoKit.getZoomLevel();
            // Zooms in one level, centred on the tapped position, with animation.
            mapController.geoKit.setCenterAndZoomLevel(position, currentZoom + 1, true);
        }

        @Override
        public void onMapLongPress(Position pos, Overlay overlay, double distance) {

            //remove all dialogs and user markers (besides busy markers)
            Overlay[] overlays = mapController.getOverlays();
            // Removes user markers that are not busy and every dialog from the top layer, then
            // places a new user marker at the pressed position and opens its dialog; busy user
            // markers stay.
            for (Overlay overlay1 : overlays) {
                if (overlay1 instanceof SimpleOverlay) {
                    SimpleOverlay simpleOverlay = (SimpleOverlay) overlay1;
                    if (simpleOverlay.getTag() instanceof UserMarkerHolder) {
                        UserMarkerHolder tag = (UserMarkerHolder) simpleOverlay.getTag();
                        if (!tag.isBusy()) {
                            mapController.remove(overlay1);
                        }
                    } else if (simpleOverlay.getTag() instanceof DialogInterface) {
                        mapController.remove(overlay1);
                    }
                }
            }

            UserMarkerHolder marker = new UserMarkerHolder(mapController, pos, false);
            mapController.add(marker.getOverlay());
            UserMarkerDialogHolder.showDialog(pos, mapController, false);
        }

        @Override
        public void onMapMoved(Position oldPos, Position newPos) {
        }

        @Override
        public void onMapZoomed(double oldZoom, double newZoom) {
        }
    }

}

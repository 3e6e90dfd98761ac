// Stands in for the map SDK com.mirivex.android: the map engine. It keeps the overlays with their
// z-levels, the centre and the zoom level and projects with Web Mercator; geocoding, reverse
// geocoding and routing are small working replacements over addresses.txt and the given positions,
// whose answers are posted to the Handler given here.
package com.mirivex.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.mirivex.android.api.Address;
import com.mirivex.android.api.GeocodeRequest;
import com.mirivex.android.api.GeocodeResponse;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeRequest;
import com.mirivex.android.api.ReverseGeocodeResponse;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RouteResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoKit {

    static final int SINGLE_TAP = 0, DOUBLE_TAP = 1, LONG_PRESS = 2;
    private static final int MAX_ZOOM = 19;
    private static final int TILE = 256;
    /** street, number, zip, city, state, latitude, longitude */
    private static List<String[]> places;

    private final Handler handler;
    private final GeoKitContext geoKitContext = new GeoKitContext();
    private final List<EventListener> listeners = new ArrayList<>();
    private final Map<Overlay, Integer> overlays = new LinkedHashMap<>();
    private Position center = new Position(1, 0, 0);
    private int zoomLevel = 2;

    public GeoKit(Context context, Handler handler) {
        this.handler = handler;
    }

    public GeoKitContext getGeoKitContext() {
        return geoKitContext;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void attachToView(GeoKitView view) {
        view.geoKit = this;
        geoKitContext.worldView = view;
        geoKitContext.isMapReady = true;
        if (view.getWidth() > 0) {
            sized(view.getWidth(), view.getHeight());
        }
        refresh();
    }

    void sized(int width, int height) {
        if (width > 0 && height > 0) {
            geoKitContext.width = width;
            geoKitContext.height = height;
            geoKitContext.isViewPortReady = true;
        }
    }

    public void refresh() {
        if (geoKitContext.worldView != null) {
            geoKitContext.worldView.requestRender();
        }
    }

    public void stop() {
        if (geoKitContext.worldView != null) {
            geoKitContext.worldView.geoKit = null;
        }
        geoKitContext.isMapReady = false;
    }

    public void pause() {
        geoKitContext.isMapReady = false;
    }

    public void resume() {
        geoKitContext.isMapReady = geoKitContext.worldView != null;
    }

    /** A lower z-level is drawn above a higher one. */
    public void addOverlay(Overlay overlay, int zLevel) {
        overlays.put(overlay, zLevel);
        refresh();
    }

    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        refresh();
    }

    public void clearOverlays() {
        overlays.clear();
        refresh();
    }

    List<Overlay> overlaysBottomFirst() {
        List<Overlay> list = new ArrayList<>(overlays.keySet());
        list.sort(Comparator.comparing(overlays::get, Comparator.reverseOrder()));
        return list;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setCenterAndZoomLevel(Position position, int zoom, boolean animated) {
        Position oldCenter = center;
        int oldZoom = zoomLevel;
        center = position;
        zoomLevel = Math.max(0, Math.min(MAX_ZOOM, zoom));
        refresh();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onMapMoved(oldCenter, center);
            if (oldZoom != zoomLevel) {
                listener.onMapZoomed(oldZoom, zoomLevel);
            }
        }
    }

    /** The largest zoom level at which the box fits into the view. */
    public int getBoundsZoomLevel(Box box) {
        double dx = x(box.getNorthEast()) - x(box.getSouthWest());
        double dy = y(box.getSouthWest()) - y(box.getNorthEast());
        int zoom = MAX_ZOOM;
        while (zoom > 0 && (dx * scale(zoom) > width() || dy * scale(zoom) > height())) {
            zoom--;
        }
        return zoom;
    }

    public Point toPixels(Position position) {
        double s = scale(zoomLevel);
        return new Point((int) Math.round((x(position) - x(center)) * s + width() / 2.0),
                (int) Math.round((y(position) - y(center)) * s + height() / 2.0));
    }

    Position fromPixels(float px, float py) {
        double s = scale(zoomLevel);
        double x = x(center) + (px - width() / 2.0) / s;
        double y = y(center) + (py - height() / 2.0) / s;
        return new Position(1, x * 360 - 180, Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))));
    }

    /** Where the overlay's view is drawn: its centre sits at the position's pixel moved by the anchor. */
    Rect imageRect(Overlay overlay) {
        Point p = toPixels(overlay.getPosition());
        View view = overlay.getView();
        int left = p.getX() + overlay.getAnchor().getX() - view.getWidth() / 2;
        int top = p.getY() - overlay.getAnchor().getY() - view.getHeight() / 2;
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /** Hands a gesture to the listeners with the top overlay nearest to it; the distance is 0 on its image. */
    void dispatch(int kind, float px, float py) {
        Overlay hit = null;
        double best = Double.MAX_VALUE;
        List<Overlay> topFirst = overlaysBottomFirst();
        Collections.reverse(topFirst);
        for (Overlay overlay : topFirst) {
            if (overlay.getView() == null) {
                continue;
            }
            Rect r = imageRect(overlay);
            double distance = r.contains((int) px, (int) py) ? 0
                    : 1 + Math.hypot(Math.max(0, Math.max(r.left - px, px - r.right)), Math.max(0, Math.max(r.top - py, py - r.bottom)));
            if (distance < best) {
                best = distance;
                hit = overlay;
            }
        }
        Position position = fromPixels(px, py);
        for (EventListener listener : new ArrayList<>(listeners)) {
            if (kind == SINGLE_TAP) {
                listener.onMapSingleTap(position, hit, best);
            } else if (kind == DOUBLE_TAP) {
                listener.onMapDoubleTap(position, hit, best);
            } else {
                listener.onMapLongPress(position, hit, best);
            }
        }
    }

    private int width() {
        return geoKitContext.width > 0 ? geoKitContext.width : TILE;
    }

    private int height() {
        return geoKitContext.height > 0 ? geoKitContext.height : TILE;
    }

    private static double scale(int zoom) {
        return TILE * Math.pow(2, zoom);
    }

    private static double x(Position p) {
        return (p.getWGS84Longitude() + 180) / 360;
    }

    private static double y(Position p) {
        double sin = Math.sin(Math.toRadians(p.getWGS84Latitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public void route(RouteRequest request, ResponseListener listener) {
        RouteResponse response = new RouteResponse(request);
        handler.post(() -> listener.onRouteResponse(response));
    }

    /** Addresses whose street is in the text (with its number first), else the city that it names. */
    public void geocode(GeocodeRequest request, ResponseListener listener) {
        String text = normalize(request.getFree());
        String words = " " + text.replaceAll("[^\\p{L}0-9]+", " ") + " ";
        List<String[]> hits = new ArrayList<>();
        List<String[]> cityHits = new ArrayList<>();
        for (String[] place : text.isEmpty() ? List.<String[]>of() : places()) {
            if (inCity(place, text, words)) {
                cityHits.add(place);
            }
        }
        for (String[] place : text.isEmpty() ? List.<String[]>of() : places()) {
            // A street counts in the city that the text names, or anywhere when it names none.
            if (text.contains(normalize(place[0])) && (cityHits.isEmpty() || cityHits.contains(place))) {
                hits.add(place);
            }
        }
        hits.sort(Comparator.comparingInt(place -> words.contains(" " + place[1] + " ") ? 0 : 1));
        List<Address> addresses = new ArrayList<>();
        for (String[] place : hits) {
            addresses.add(address(place));
        }
        if (addresses.isEmpty() && !cityHits.isEmpty()) {
            String city = cityHits.get(0)[3];
            double lat = 0, lon = 0;
            int n = 0;
            for (String[] place : cityHits) {
                if (place[3].equals(city)) {
                    lat += Double.parseDouble(place[5]);
                    lon += Double.parseDouble(place[6]);
                    n++;
                }
            }
            addresses.add(new Address(null, null, city, cityHits.get(0)[4], new Position(1, lon / n, lat / n)));
        }
        handler.post(() -> listener.onGeocodeResponse(new GeocodeResponse(addresses)));
    }

    /** The nearest address of the list. */
    public void reverseGeocode(ReverseGeocodeRequest request, ResponseListener listener) {
        Position p = request.getPosition1();
        List<Address> addresses = new ArrayList<>();
        if (p != null) {
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            double cos = Math.cos(Math.toRadians(p.getWGS84Latitude()));
            for (String[] place : places()) {
                double dLat = Double.parseDouble(place[5]) - p.getWGS84Latitude();
                double dLon = (Double.parseDouble(place[6]) - p.getWGS84Longitude()) * cos;
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = place;
                }
            }
            addresses.add(address(nearest));
        }
        handler.post(() -> listener.onReverseGeocodeResponse(new ReverseGeocodeResponse(addresses)));
    }

    private static boolean inCity(String[] place, String text, String words) {
        return text.contains(normalize(place[3])) || words.contains(" " + place[2] + " ");
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.GERMAN).replace("ß", "ss").replace("str.", "strasse");
    }

    private static Address address(String[] place) {
        return new Address(place[0], place[1], place[3], place[4],
                new Position(1, Double.parseDouble(place[6]), Double.parseDouble(place[5])));
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            List<String[]> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    GeoKit.class.getResourceAsStream("addresses.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isBlank() && !line.startsWith("#")) {
                        list.add(line.split(";"));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = list;
        }
        return places;
    }
}

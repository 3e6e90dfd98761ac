/*
 * Contract for building a route and stepping through it. A search starts from either positions or
 * text and reports back through RouteSearchCallback. The endpoints, vias, transport mode and
 * response can then be read. A current point index can be moved with next, prev or set, and its
 * dialog shown.
 */
package com.map.geokit.interfaces;

import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.api.RouteResponse;

public interface RouteBridge {


    public Overlay[] getRouteMarkers();//get points around

    public void route(boolean isAuto, Position start, Position destination, RouteSearchCallback callback);

    public void route(boolean isAuto, String start, String destination, String title, RouteSearchCallback callback);

    public void buildRoute();

    public Position getFrom();

    public Position getTo();

    public Position[] getVias();

    public String getFromText();

    public String getToText();

    public boolean isCar();

    public RouteResponse getRouteResponse();

    public void addVias(Position... position);

    public void removeVias(Position... position);

    public void clearVias();

    public void nextPoint();

    public void prevPoint();

    /**
     * RouteCircleHolder passes its instruction index here when tapped.
     */
    public void setCurrentPoint(int number);

    public int pointsCount();

    public void showCurrentDialog();

    public int getCurrentPoint();

    public boolean isRouting();
}

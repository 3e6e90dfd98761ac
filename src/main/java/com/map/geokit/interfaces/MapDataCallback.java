package com.map.geokit.interfaces;

import com.mirivex.android.Position;

/**
 * number is a marker number from MarkerHolder, or a route instruction index from
 * RouteCircleHolder.
 */
public interface MapDataCallback {
    /**
     * Sent after the dialog or highlight step of a marker click.
     */
    void markerClick(int number);/**General marker click notification
    */

    void routeMarkerClick(int number);/** route marker click notification
    */

    void directions(int number, String name, Position position);/**call from map dialog
    */

    void info(int number);/**call from map dialog
    */

    void findNearby(int number, String name, Position position);/**call from map dialog
    */

    void routeInfo(int number);/**call from route navigator
    */

    void routed();/**call from routing search
    */

    void addInRoute(Position position);/**call from dialog
    */

    void removeFromRoute(Position position);/**call from dialog
    */

    Position getPosition(int number);/**return position for number
    */

    String getTitle(int number);/**return dialog title for markerNumber
    */

    String getPositionString(int number);/**return dialog text for markerNumber
    */
}

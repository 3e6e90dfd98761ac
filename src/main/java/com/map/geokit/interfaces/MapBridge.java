package com.map.geokit.interfaces;

import android.app.Activity;
import android.os.Handler;

import com.mirivex.android.GeoKit;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;

/**
 * Markers reach routes through getRouteBridge and report clicks through getDataProxy.
 */
public interface MapBridge extends MapBounder {
    public Activity getActivity();/**return associated activity 
    */
    public GeoKit getGeoKit();/**return inner geoKit
    */

    public void add(Overlay overlay);/**inherited from geokit
    */
    public void remove(Overlay overlay);/**inherited from geokit
    */
    public void clear();/**inherited from geokit
    */
    public void boundMap();/**map boundMap*/

    /**
     * MarkerHolder walks this array on tablet clicks. Only SimpleOverlays tagged with a
     * MarkerHolder are touched.
     */
    public Overlay[] getOverlays();

    public void pause();/**pause map Surface view
    */
    public void resume();/**resume map Surface view
    */
    public void start();/**Call onStart on geokit 
    */
    public void stop();/**Call OnStop on geokit 
    */

    public Handler getHandler();/**return UI Handler
    */

    public RouteBridge getRouteBridge();/**return route bridge for route access
    */

    public MapDataCallback getDataProxy();/**return data proxy
    */

    public void clearMapDialogs();/**remove all map dialogs
    */

    public void showMapDialog(Overlay overlay);/**add overlay into overlay popstack
    */

    public void pushStack();/**push stack of map dialogs
    */

    public void popStack();/**pop stack of map dialogs
    */

    public void centerInDefaultLocation();/**center geokit view in default location
    */

    public int stackSize();/**return count of dialogs in stack
    */

    public void addMarker(int number, Position pos, String text, boolean gold, boolean highlight);/**should be in geokit
    */
}

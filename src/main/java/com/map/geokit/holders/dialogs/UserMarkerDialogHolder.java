/*
 * Shows a dialog marker for an arbitrary map point, titled with a reverse-geocoded address. Taps
 * on it search nearby, ask for directions, or add the point to or remove it from an active route.
 * showDialog first shows a holder with no location, then reverse-geocodes the position and shows a
 * second holder carrying the address when the response arrives. initMarker fills the title, labels
 * the right-hand button by the busy flag while routing is active, and renders the layout into a
 * bitmap wrapped in a SimpleOverlay tagged with this holder. RouteCircleDialogHolder also uses
 * addressToString.
 */
package com.map.geokit.holders.dialogs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensavel.R;
import com.map.geokit.GeocodingResponse;
import com.map.geokit.SimpleOverlay;
import com.map.geokit.holders.SimpleMarkerHolder;
import com.map.geokit.interfaces.MapBridge;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.api.Address;
import com.mirivex.android.api.ReverseGeocodeRequest;

import java.util.List;

/**
 * Implements if user clicked on pin
 *
 */
public class UserMarkerDialogHolder extends SimpleMarkerHolder implements DialogInterface {

    public final static int CLICK_FIND_NEARBY = 1;

    public final static int CLICK_DIRECTIONS = 2;

    public static final String TAG = UserMarkerDialogHolder.class.getSimpleName();

    private String location;

    /**
     * True when the point is already part of the route; it picks both the button label and whether
     * a tap removes or adds the point.
     */
    private boolean busy = false;

    /**
     * Shows dialog holder on map
     *
     * @param position
     */
    public static void showDialog(Position position, MapBridge controller, boolean state) {
        // This first holder has a null location, so its title keeps the layout's text and onClick
        // ignores every tap until the second holder, built with the address, is shown.
        UserMarkerDialogHolder dialogHolder = new UserMarkerDialogHolder(controller, position, null, state);
        controller.showMapDialog(dialogHolder.getOverlay());
        ReverseGeocodeRequest req = new ReverseGeocodeRequest();
        req.setPosition1(position);
        controller.getGeoKit().reverseGeocode(req, new GeocodingResponse() {

            @Override
            public void response(List<Address> list) {
                if (list != null) {
                    // Only the first address is used; the new holder keeps the same position and
                    // busy flag.
                    Address resultAddress = list.get(0);
                    if (resultAddress != null) {
                        String title = addressToString(resultAddress);
                        UserMarkerDialogHolder dialogHolder = new UserMarkerDialogHolder(controller, position, title,
                                state);
                        controller.showMapDialog(dialogHolder.getOverlay());
                    }
                }
            }

        });

    }


    /**
     * Builds "street number, city". The number is added only when street and number are both
     * present and the number starts with a positive number, e.g. "Main St", "5", "Springfield"
     * give "Main St 5, Springfield", and "12a" or "3-5" are kept as they are. With no city the
     * result is the state alone, and the street is dropped.
     */
    static String addressToString(Address resultAddress) {
        String street = resultAddress.getStreet();
        String streetNumber = resultAddress.getStreetNumber();
        if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(streetNumber)
                && streetNumber.matches("0*[1-9].*")) {
            street += " " + streetNumber;
        }
        String city = resultAddress.getCity();
        String state = resultAddress.getState();
        if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(street)) {
                street += ", " + city;
            } else {
                street = city;
            }
        } else {
            street = state;
        }
        return street;
    }

    public UserMarkerDialogHolder(MapBridge controller, Position position, String location, boolean state) {
        super(controller, position);
        this.location = location;
        this.busy = state;
        initMarker(position);
    }


    @Override
    public void onClick(int x, int y) {
        if (!TextUtils.isEmpty(location)) {
            int height;
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                height = FLAG_TABLET_HEIGHT;
            } else {
                height = FLAG_HEIGHT;
            }
            // Only the middle band reacts, and only once a location is known. On a tablet at
            // density 2 the bitmap is 280 px tall, so y must lie strictly between 112 and 252.
            if (y > (height * density) * 0.4 && y < (height * density) * 0.9f) {
                if (x < (FLAG_WIDTH * density) * 0.5f) { //find nearby
                    controller.getDataProxy().findNearby(-1, location, marker.getPosition());
                } else { //directions
                    // While routing, the right half adds or removes this point on the route
                    // according to busy, matching the label set in initMarker. Otherwise it
                    // requests directions with -1 as the number.
                    if (controller.getRouteBridge().isRouting()) {
                        if (busy) {
                            controller.getDataProxy().removeFromRoute(getOverlay().getPosition());
                        } else {
                            controller.getDataProxy().addInRoute(getOverlay().getPosition());
                        }
                    } else {
                        controller.getDataProxy().directions(-1, location, marker.getPosition());
                    }
                }
            }

        }
    }


    @Override
    protected void initMarker(Position position) {
        //Initialize custom dialog view
        View userMarker = activity.getLayoutInflater().inflate(R.layout.map_custom_dialog, null, false);
        TextView title;
        if (!TextUtils.isEmpty(location)) {
            title = (TextView) userMarker.findViewById(R.id.title);
            title.setText(location);
        }

        // Without routing, the directions view keeps its layout text.
        if (controller.getRouteBridge().isRouting()) {
            TextView directions = (TextView) userMarker.findViewById(R.id.directions);
            if (busy) {
                directions.setText(R.string.remove_from_route);
            } else {
                directions.setText(R.string.add_to_route);
            }
        }

        int height;
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            height = FLAG_TABLET_HEIGHT;
        } else {
            height = FLAG_HEIGHT;
        }

        userMarker = measure(activity, (int) (FLAG_WIDTH * density), (int) (height * density), userMarker);
        final Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(),
                userMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        userMarker.draw(canvas);

        Point buttomLeftPoint = new Point(0, (int) (bitmap.getHeight() / 2 + 45 * density));

        marker = new SimpleOverlay(position, buttomLeftPoint, true, "", "", bitmap, activity);
        marker.setTag(this);
        marker.setZLevel(10);
    }

    @Override
    public SimpleMarkerHolder clone() {
        // Clones from the overlay's current position rather than the one first passed in, and
        // keeps the location and busy flag.
        return new UserMarkerDialogHolder(controller, marker.getPosition(), location, busy);
    }

    private static final int FLAG_WIDTH = 290;

    private static final int FLAG_HEIGHT = 120;

    private static final int FLAG_TABLET_HEIGHT = 140;
}

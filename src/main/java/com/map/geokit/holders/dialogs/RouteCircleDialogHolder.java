/*
 * Shows a route stop as a dialog marker, titled with its one-based number and location, and
 * handles taps on it. The constructor stores location and number, then initMarker renders the
 * inflated layout into a bitmap whose height depends on the tablet flag. It wraps that bitmap in a
 * SimpleOverlay tagged with this holder. Taps in the upper band report route info. Taps in the
 * middle band reverse-geocode the marker's position and pass the resulting address text to the
 * data proxy's findNearby.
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

public class RouteCircleDialogHolder extends SimpleMarkerHolder implements DialogInterface {
	public final static int CLICK_FIND_NEARBY = 1;

	public static final String TAG = RouteCircleDialogHolder.class.getSimpleName();
	private String location;
	private int number;

	public RouteCircleDialogHolder(MapBridge controller, Position position, String location, int number) {
		super(controller, position);
		this.location = location;
		this.number = number;
		initMarker(position);
	}

	@Override
	public void onClick(int x, int y) {
		if (!TextUtils.isEmpty(location)) {
			int height;
			// This height must match the one chosen in initMarker, or the tap bands drift away
			// from what was drawn: 140 dp on tablets, 120 dp otherwise. On a phone at density 1.5
			// the bitmap is 180 px tall, so y below 72 gives route info and y from 72 to below 162
			// finds nearby.
			if (activity.getResources().getBoolean(R.bool.isTablet)) {
				height = FLAG_TABLET_HEIGHT;
			} else {
				height = FLAG_HEIGHT;
			}
			if (y < (height * density) * 0.4) { // "ROUTE INFO"
				controller.getDataProxy().routeInfo(number);
			} else if (y < (height * density) * 0.9f) { // "FIND NEARBY"
				finaNearby(marker.getPosition());
			}
		}
	}

	private void finaNearby(final Position position) {
		ReverseGeocodeRequest req = new ReverseGeocodeRequest();
		req.setPosition1(position);
		controller.getGeoKit().reverseGeocode(req, new GeocodingResponse() {
			@Override
			public void response(List<Address> list) {
				// Only the first returned address is used; it is turned into text by
				// UserMarkerDialogHolder.addressToString and passed on with -1 as the number.
				if (list != null) {
					Address resultAddress = list.get(0);
					if (resultAddress != null) {
						String title = UserMarkerDialogHolder.addressToString(resultAddress);
						controller.getDataProxy().findNearby(-1, title, position);
					}
				}
			}

		});
	}

	@Override
	protected void initMarker(Position position) {
		// Initialize custom dialog view
		View userMarker = activity.getLayoutInflater().inflate(R.layout.map_circle_dialog, null, false);
		TextView title;
		if (!TextUtils.isEmpty(location)) {
			title = (TextView) userMarker.findViewById(R.id.title);
			// The number is zero-based, so stop 0 is shown as "1. " followed by the location.
			title.setText((number + 1) + ". " + location);
		}

		int height;
		if (activity.getResources().getBoolean(R.bool.isTablet)) {
			height = FLAG_TABLET_HEIGHT;
		} else {
			height = FLAG_HEIGHT;
		}

		userMarker = measure(activity, (int) (FLAG_WIDTH * density), (int) (height * density), userMarker);
		final Bitmap bitmap = Bitmap.createBitmap(userMarker.getMeasuredWidth(), userMarker.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		userMarker.draw(canvas);

		Point buttomLeftPoint = new Point(0, bitmap.getHeight() / 2 + 20);

		marker = new SimpleOverlay(position, buttomLeftPoint, true, "", "", bitmap, activity);
		marker.setTag(this);
		marker.setZLevel(10);
	}

	@Override
	public SimpleMarkerHolder clone() {
		return new RouteCircleDialogHolder(controller, marker.getPosition(), location, number);
	}

	private static final int FLAG_WIDTH = 290;

	private static final int FLAG_HEIGHT = 120;

	private static final int FLAG_TABLET_HEIGHT = 140;

}

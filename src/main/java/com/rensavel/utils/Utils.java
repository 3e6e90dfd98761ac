/*
 * Small helpers: a no-location notice, duration and date formatting, conversion between Android's
 * Location and the map SDK's Position, and the device's API level.
 */
package com.rensavel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.rensavel.R;
import com.mirivex.android.Position;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	/**
	 * Tells the user that no current location is known.
	 */
	public static void showNoLocationDialog(Fragment fragment) {
		new AlertDialog.Builder(fragment.getActivity())
		.setTitle(R.string.no_location_title)
		.setMessage(R.string.no_location_message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}

	/**
	 * Seconds as "1 h 5 min" or "12 min", rounded to whole minutes.
	 */
	public static String formatTime(Context context, long seconds) {
		// Seconds are rounded to minutes before the split: 3690 s is 61.5 min, which rounds to 62
		// and gives 1 hour and 2 minutes; 89 s gives 1 minute, and 29 s gives 0.
		long minutes = Math.round(seconds / 60.0);
		if (minutes >= 60) {
			// The whole hours and the remaining minutes are the resource's two format arguments;
			// 125 minutes give 2 and 5.
			return context.getString(R.string.time_hours_minutes, minutes / 60, minutes % 60);
		}
		return context.getString(R.string.time_minutes, minutes);
	}

	/**
	 * yyyy-MM-dd as dd.MM.yyyy; any other text is returned as it is.
	 */
	public static String formatDate(String date) {
		try {
			// SimpleDateFormat is lenient by default, and parse reads only a leading match, so an
			// impossible day rolls over into the next month and text after a valid date is
			// ignored. Only text that fails to parse is returned unchanged.
			return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static Location convertPositionToLocation(Position position) {
		// Location requires a provider name, so an empty one is given; only latitude and longitude
		// are set.
		Location location = new Location("");
		location.setLatitude(position.getWGS84Latitude());
		location.setLongitude(position.getWGS84Longitude());
		return location;
	}

	public static Position convertLocationToPosition(Location location) {
		// Arguments are given longitude first, then latitude.
		return new Position(1, location.getLongitude(), location.getLatitude());
	}

	public static int getCurrentAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}
}

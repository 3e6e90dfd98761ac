/*
 * Tells whether the GPS location provider is switched on, and opens the system location settings
 * so the user can switch it on.
 */
package com.rensavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsChecker {

	public static boolean isGpsAvailible(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network-based location being on does not make this true.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void showGpsSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}

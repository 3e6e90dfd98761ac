/*
 * Tracks the device location through the platform LocationManager and keeps the latest fix from
 * the GPS and network providers separately. start registers both provider listeners, and each
 * stores every incoming fix and forwards it to all registered GeokitLocationListeners. stop
 * unregisters them, and removeListener calls stop once no listener is left. requestLastLocation
 * and getLastLocation merge the cached fixes with the providers' last known locations, taking the
 * last known one only when isBetterLocation prefers it, and then choose the more recent of the
 * two. Static helpers compute distances in meters and compare fixes.
 */
package com.map.geokit;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GeokitLocationManager {

	/**
	 * Two minutes in milliseconds (1000 * 60 * 2 = 120000), the window isBetterLocation uses to
	 * treat a fix as significantly newer or older.
	 */
	public static final int TWO_MINUTES = 1000 * 60 * 2;

	// Error codes
	public static final int PROVIDERS_DISABLED = 2;
	/**
	 * Passed to locationRequestFail when a provider is enabled but no fix exists in the cache or
	 * in the last known locations; PROVIDERS_DISABLED is passed when both providers are off.
	 */
	public static final int LOCATION_NULL = 3;

	private final Activity activity;

	/**
	 * start sets this to whether at least one of the gps and network providers exists on the
	 * device, and stop clears it; it does not track whether those providers are switched on.
	 */
	private boolean isLocationListenersEnabled = false;

	/**
	 * The fix last chosen by requestLastLocation or getLastLocation; it stays null until one of
	 * them finds a fix.
	 */
	private Location mLastLocation;

	/**
	 * Can hold the same listener more than once, since addListener does not check; removeListener
	 * removes every copy.
	 */
	private final List<GeokitLocationListener> mLocationListenerList = new LinkedList<GeokitLocationListener>();

	/**
	 * Latest network fix. The provider listener overwrites it with every update, while the
	 * last-location methods replace it only when isBetterLocation prefers the last known fix.
	 */
	private Location mBestNetworkLocation;

	/**
	 * Same as mBestNetworkLocation, for the gps provider.
	 */
	private Location mBestGPSLocation;

	private final LocationListener mNetworkLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Each network fix is stored and forwarded as it arrives, without being compared to
			// the stored fix.
			mBestNetworkLocation = location;
			// Listeners run over a copy of the list, so a callback may add or remove a listener.
			for (GeokitLocationListener listener : new ArrayList<GeokitLocationListener>(mLocationListenerList)) {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
			Log.d("GeoDebug", "mNetworkLocationListener onLocationChanged");
		}
	};

	private final LocationListener mGPSLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {

			// Same storing and forwarding as the network listener; a listener can tell the source
			// of a fix only through Location.getProvider.
			mBestGPSLocation = location;
			for (GeokitLocationListener listener : new ArrayList<GeokitLocationListener>(mLocationListenerList)) {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
			Log.d("GeoDebug", "mGPSLocationListener onLocationChanged");

		}
	};

	public GeokitLocationManager(final Activity activity) {
		this.activity = activity;
	}

	public void start() {
		// "location" is the value of Context.LOCATION_SERVICE, and "gps" and "network" are the
		// standard provider names used throughout the class.
		final LocationManager locationManager = (LocationManager) activity
				.getSystemService("location");
		boolean anyLocationListenerAvailable = false;
		// A provider is registered whenever the device has it, even if it is switched off; updates
		// are requested at most every 60000 ms with no minimum distance.
		if (locationManager.getAllProviders().contains("gps")) {
			locationManager.requestLocationUpdates("gps", 60000, 0,
					mGPSLocationListener);
			anyLocationListenerAvailable = true;
		}
		if (locationManager.getAllProviders().contains("network")) {
			locationManager.requestLocationUpdates("network", 60000, 0,
					mNetworkLocationListener);
			anyLocationListenerAvailable = true;
		}
		isLocationListenersEnabled = anyLocationListenerAvailable;
	}

	public void addListener(GeokitLocationListener listener) {
		if (listener != null) {
			mLocationListenerList.add(listener);
		}
	}

	/**
	 * Wrapping the listener in a list lets removeAll drop every occurrence instead of only the
	 * first. Once no listeners remain, updates from both providers are stopped, and this also
	 * happens when the list was already empty.
	 */
	public void removeListener(GeokitLocationListener listener, Context context) {
		List<GeokitLocationListener> listeners = new ArrayList<GeokitLocationListener>();
		listeners.add(listener);
		mLocationListenerList.removeAll(listeners);
		if (mLocationListenerList.isEmpty()) {
			stop();
		}
	}

	/**
	 * Unregisters both provider listeners whether or not start registered them; cached fixes and
	 * listeners are kept, so a later start resumes forwarding.
	 */
	public void stop() {
		final LocationManager locationManager = (LocationManager) activity
				.getSystemService("location");
		locationManager.removeUpdates(mGPSLocationListener);
		locationManager.removeUpdates(mNetworkLocationListener);
		isLocationListenersEnabled = false;
	}

	/**
	 * Answers on the calling thread through exactly one of the request's two callbacks; a null
	 * request gets no answer at all.
	 */
	public void requestLastLocation(GeokitLocationRequest request) {
		if (request == null) {
			return;
		}
		// needEnableProviders is true only when both providers are off, so one enabled provider is
		// enough to look for fixes.
		if (!needEnableProviders()) {
			final LocationManager locationManager = (LocationManager) this.activity
					.getSystemService("location");
			Location networkLocation = locationManager
					.getLastKnownLocation("network");
			if (isBetterLocation(networkLocation, mBestNetworkLocation)) {
				mBestNetworkLocation = networkLocation;
			}

			Location gpsLocation = locationManager
					.getLastKnownLocation("gps");
			if (isBetterLocation(gpsLocation, mBestGPSLocation)) {
				mBestGPSLocation = gpsLocation;
			}

			// With both fixes present, the later timestamp wins whatever the accuracy. The
			// difference must be strictly positive, so on equal times the gps fix is used.
			// Example: a network fix 5000 ms later than the gps fix is chosen.
			if (mBestNetworkLocation != null && mBestGPSLocation != null) {
				boolean isNetworkLocationBetter = mBestNetworkLocation
						.getTime() - mBestGPSLocation.getTime() > 0;
				mLastLocation = isNetworkLocationBetter ? mBestNetworkLocation
						: mBestGPSLocation;
				request.locationRequestSuccess(mLastLocation);
			} else if (mBestNetworkLocation != null) {
				mLastLocation = mBestNetworkLocation;
				request.locationRequestSuccess(mLastLocation);
			} else if (mBestGPSLocation != null) {
				mLastLocation = mBestGPSLocation;
				request.locationRequestSuccess(mLastLocation);
			} else {
				// A provider is on, but neither the cache nor the last known locations held a fix.
				request.locationRequestFail(LOCATION_NULL);
			}
		} else {
			request.locationRequestFail(PROVIDERS_DISABLED);
		}
	}

	/**
	 * Same merging as requestLastLocation, but with both providers off it skips the refresh and
	 * returns the fix chosen before, or null if none was ever found.
	 */
	public Location getLastLocation() {
		if (!needEnableProviders()) {
			final LocationManager locationManager = (LocationManager) activity
					.getSystemService("location");
			Location networkLocation = locationManager
					.getLastKnownLocation("network");
			if (isBetterLocation(networkLocation, mBestNetworkLocation)) {
				mBestNetworkLocation = networkLocation;
			}

			Location gpsLocation = locationManager
					.getLastKnownLocation("gps");
			if (isBetterLocation(gpsLocation, mBestGPSLocation)) {
				mBestGPSLocation = gpsLocation;
			}

			if (mBestNetworkLocation != null && mBestGPSLocation != null) {
				boolean isNetworkLocationBetter = mBestNetworkLocation
						.getTime() - mBestGPSLocation.getTime() > 0;
				mLastLocation = isNetworkLocationBetter ? mBestNetworkLocation
						: mBestGPSLocation;
			} else if (mBestNetworkLocation != null) {
				mLastLocation = mBestNetworkLocation;
			} else if (mBestGPSLocation != null) {
				mLastLocation = mBestGPSLocation;
			}

		}
		return mLastLocation;
	}

	/**
	 * Returns true only when neither provider is enabled. A SecurityException or
	 * IllegalArgumentException from the check, such as a missing permission or an absent provider,
	 * leaves that provider counted as disabled.
	 */
	public boolean needEnableProviders() {
		boolean gps_enabled = false;
		boolean network_enabled = false;

		final LocationManager locationManager = (LocationManager) activity
				.getSystemService("location");

		try {
			gps_enabled = locationManager
					.isProviderEnabled("gps");
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}

		try {
			network_enabled = locationManager
					.isProviderEnabled("network");
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}

		return !gps_enabled && !network_enabled;
	}

	public boolean isLocationListenersEnabled() {
		return isLocationListenersEnabled;
	}

	/**
	 * The distance in meters is the first element of the array that Location.distanceBetween
	 * fills. A null argument returns 0, which reads the same as two identical points.
	 */
	public static float getDistanceBetween(Location l1, Location l2) {
		if (l1 == null || l2 == null) {
			return 0;
		}
		float[] results = new float[1];

		Location.distanceBetween(l1.getLatitude(), l1.getLongitude(),
				l2.getLatitude(), l2.getLongitude(), results);

		return results[0];
	}

	/**
	 * Same as the Location overload, working on raw latitude and longitude in degrees.
	 */
	public static float getDistanceBetween(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {

		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, results);

		return results[0];
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 *
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetterLocation = false;
		// No new location is never better, so a cached fix is not replaced by null.
		if (location == null) {
			return false;
		}
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		boolean isSignificantlyNewer;
		boolean isSignificantlyOlder;
		boolean isNewer;
		boolean isMoreAccurate;
		boolean isLessAccurate;
		boolean isSignificantlyLessAccurate;
		boolean isFromSameProvider;

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Example: a fix 150000 ms newer than the current best gives timeDelta 150000 > 120000, so
		// it wins without any accuracy check; a fix 150000 ms older loses the same way.
		isSignificantlyNewer = timeDelta > TWO_MINUTES;
		isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			isBetterLocation = true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			isBetterLocation = false;
		} else {
			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			// Accuracy is a radius in meters, so a positive delta means the new fix is worse. The
			// cast truncates, so differences under one meter count as equal: 10.4 against 10.0
			// gives 0.4, cast to 0, and a newer fix of that kind is accepted.
			isMoreAccurate = accuracyDelta < 0;
			isLessAccurate = accuracyDelta > 0;
			isSignificantlyLessAccurate = accuracyDelta > 200;
			isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and
			// accuracy
			if (isMoreAccurate) {
				isBetterLocation = true;
			} else {
				// A newer fix that is worse by at most 200 meters is accepted only from the same
				// provider. A fix with the same time and equal accuracy is rejected, because
				// isNewer needs a positive delta.
				isBetterLocation = (isNewer && !isLessAccurate)
						|| (isNewer
								&& !isSignificantlyLessAccurate && isFromSameProvider);
			}
		}
		return isBetterLocation;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same; a null one and a non-null one do not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Callback for requestLastLocation: success receives the chosen fix, and fail receives
	 * PROVIDERS_DISABLED or LOCATION_NULL.
	 */
	public interface GeokitLocationRequest {

		void locationRequestSuccess(Location geokitLocation);

		void locationRequestFail(int errorCode);
	}

	/**
	 * Receives every raw update from either provider while the provider listeners are registered,
	 * as the same object the manager stores.
	 */
	public interface GeokitLocationListener {
		void onLocationChanged(Location geokitLocation);
	}

}

/*
 * Merges fixes from the GPS and network providers into one location source. Two platform listeners
 * cache the newest fix per provider and pass each fix to every registered
 * RensavelLocationListener. Provider updates start with the first registration and stop when the
 * listener list empties. Both getLastSuitableLocation overloads merge those caches with each
 * provider's last known fix through GeokitLocationManager.isBetterLocation. They then pick the fix
 * with the later timestamp and remember it in mLastLocation. Static helpers give distances in
 * metres through Location.distanceBetween.
 */
package com.rensavel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.map.geokit.GeokitLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Helps to get Location(Latitude, Longitude) of device in the easest way.
 * It union two location services.  Selects best location from this services.
 * Also registered Location listeners and notify each of them when sources location services changed.
 * */
public class RensavelLocationManager {

    /**
     * 1000 × 60 × 2 gives 120000 milliseconds.
     */
    public static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Error codes passed to locationRequestFail. PROVIDERS_DISABLED means neither provider is
     * enabled. LOCATION_NULL means a provider is enabled but no cached or last known fix exists.
     */
    public static final int PROVIDERS_DISABLED = 2;
    public static final int LOCATION_NULL = 3;

    /**
     * Receives every fix from either provider in arrival order, with no choosing between GPS and
     * network.
     */
    public interface RensavelLocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * Called synchronously, before getLastSuitableLocation returns; each request with a non-null
     * context gets exactly one of the two calls.
     */
    public interface RensavelLocationRequest {
        void locationRequestFail(int error);

        void locationRequestSuccess(Location location);
    }

    /**
     * The listener callbacks overwrite these caches unconditionally. getLastSuitableLocation
     * replaces them only when isBetterLocation accepts the last known fix.
     */
    private Location mBestGPSLocation;
    private Location mBestNetworkLocation;
    /**
     * Keeps the last chosen fix, so a later call that finds nothing still returns this older
     * value.
     */
    private Location mLastLocation;

    /**
     * True only when startListenLocation registered at least one provider; stopListenLocation
     * clears it.
     */
    private boolean isLocationListenersEnabled = false;

    /**
     * Adding a listener while updates are not running starts them, and emptying the list stops
     * them, so updates run only while something is registered. Duplicates are kept. Notifying
     * walks a snapshot, so a listener may unregister itself from its callback.
     */
    List<RensavelLocationListener> mLocationListenerList = new CopyOnWriteArrayList<RensavelLocationListener>();


    /**
     * A null listener is ignored. Updates start when no provider is listening yet, so a later
     * registration tries again where none could be started.
     * Registering the same listener twice adds a second entry, and it is then notified twice.
     */
    public void registerLocationListener(RensavelLocationListener locationListener, Context context) {
        if (locationListener != null) {
            mLocationListenerList.add(locationListener);

            if (!isLocationListenersEnabled) {
                startListenLocation(context);
            }
        }
    }

    /**
     * removeAll with a one-element list drops every entry equal to the argument, so a listener
     * registered twice is removed entirely in one call. Once the list is empty, updates stop,
     * whether or not they were running.
     */
    public void unregisterLocationListener(RensavelLocationListener locationListener, Context context) {
        List<RensavelLocationListener> locationListenerList = new ArrayList<RensavelLocationListener>();
        locationListenerList.add(locationListener);

        mLocationListenerList.removeAll(locationListenerList);

        if (mLocationListenerList.isEmpty()) {
            stopListenLocation(context);
        }
    }


    private LocationListener mNetworkLocationListener = new LocationListener() {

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
            // The fix is cached before the fan-out, so a listener that calls
            // getLastSuitableLocation from its callback already compares against it.
            mBestNetworkLocation = location;
            for (RensavelLocationListener listener : mLocationListenerList) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
            Log.d("Pelkin", "mNetworkLocationListener onLocationChanged");
        }
    };


    private LocationListener mGPSLocationListener = new LocationListener() {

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
            // Mirrors the network listener: a GPS fix replaces the cached one even when it is
            // older or less accurate.
            mBestGPSLocation = location;
            for (RensavelLocationListener listener : mLocationListenerList) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
            Log.d("Pelkin", "mGPSLocationListener onLocationChanged");
        }
    };


    /**
     * Both providers are asked for updates at most once per 60000 ms, with no minimum distance.
     * With no Looper argument, callbacks arrive on the calling thread's Looper, so this must run
     * on a Looper thread. A provider that is missing or not permitted is skipped, and the flag
     * records whether any provider was registered.
     */
    private void startListenLocation(Context context) {
        Log.d("Pelkin", "startListenLocation");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean anyProviderListening = false;
        try {
            // An IllegalArgumentException here, for example on a device without GPS, does not stop
            // the network request below from being tried.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 0, mGPSLocationListener);
            anyProviderListening = true;
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 0, mNetworkLocationListener);
            anyProviderListening = true;
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }

        isLocationListenersEnabled = anyProviderListening;
    }


    /**
     * Removes both platform listeners, whichever were registered, and resets the flag so the next
     * registration starts updates again.
     */
    private void stopListenLocation(Context context) {
        Log.d("Pelkin", "stopListenLocation");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(mGPSLocationListener);
        locationManager.removeUpdates(mNetworkLocationListener);

        isLocationListenersEnabled = false;
    }

    /**
     * Nothing is called back when the listener or the context is null. A cached per-provider fix
     * is replaced by the last known one only where GeokitLocationManager.isBetterLocation accepts it.
     */
    public void getLastSuitableLocation(Context context, RensavelLocationRequest locationRequestListener) {
        if (locationRequestListener != null) {
            if (context != null) {
                // Provider state is checked first. With both providers disabled, even fixes cached
                // from earlier updates are not returned, and the result is PROVIDERS_DISABLED.
                if (!needEnableProviders(context)) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    // getLastKnownLocation returns null when the provider has no fix yet.
                    Location lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (GeokitLocationManager.isBetterLocation(lastKnownNetworkLocation, mBestNetworkLocation)) {
                        mBestNetworkLocation = lastKnownNetworkLocation;
                    }

                    Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (GeokitLocationManager.isBetterLocation(lastKnownGPSLocation, mBestGPSLocation)) {
                        mBestGPSLocation = lastKnownGPSLocation;
                    }

                    if (mBestNetworkLocation != null && mBestGPSLocation != null) {

                        // Example: network at time 1000 and GPS at 900 gives 100 > 0, so network
                        // is chosen. Equal times choose GPS.
                        boolean networkLocationYounger = mBestNetworkLocation.getTime() - mBestGPSLocation.getTime() > 0;
                        mLastLocation = networkLocationYounger ? mBestNetworkLocation : mBestGPSLocation;
                        locationRequestListener.locationRequestSuccess(mLastLocation);

                    } else if (mBestNetworkLocation != null) {
                        mLastLocation = mBestNetworkLocation;
                        locationRequestListener.locationRequestSuccess(mLastLocation);
                    } else if (mBestGPSLocation != null) {
                        mLastLocation = mBestGPSLocation;
                        locationRequestListener.locationRequestSuccess(mLastLocation);
                    } else {
                        // Reached only when both caches are still null after the merge.
                        locationRequestListener.locationRequestFail(LOCATION_NULL);
                    }
                } else {
                    locationRequestListener.locationRequestFail(PROVIDERS_DISABLED);
                }
            }
        }
    }


    /**
     * Makes the same choice as the callback overload but returns mLastLocation. With a null
     * context, both providers disabled or no fix found, it returns the previously chosen fix,
     * which may be null or stale.
     */
    public Location getLastSuitableLocation(Context context) {

        if (context != null) {
            if (!needEnableProviders(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                Location lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (GeokitLocationManager.isBetterLocation(lastKnownNetworkLocation, mBestNetworkLocation)) {
                    mBestNetworkLocation = lastKnownNetworkLocation;
                }

                Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (GeokitLocationManager.isBetterLocation(lastKnownGPSLocation, mBestGPSLocation)) {
                    mBestGPSLocation = lastKnownGPSLocation;
                }

                if (mBestNetworkLocation != null && mBestGPSLocation != null) {

                    boolean networkLocationYounger = mBestNetworkLocation.getTime() - mBestGPSLocation.getTime() > 0;
                    mLastLocation = networkLocationYounger ? mBestNetworkLocation : mBestGPSLocation;

                } else if (mBestNetworkLocation != null) {
                    mLastLocation = mBestNetworkLocation;
                } else if (mBestGPSLocation != null) {
                    mLastLocation = mBestGPSLocation;
                }
            }
        }
        return mLastLocation;
    }


    /**
     * Returns true only when both providers report disabled, and a check that throws counts as
     * disabled. Example: GPS off and network on gives false.
     */
    public boolean needEnableProviders(Context context) {
        boolean isGPSProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }
        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }

        return !isGPSProviderEnabled && !isNetworkProviderEnabled;
    }


    /**
     * Reports whether updates were registered, not whether fixes are actually arriving.
     */
    public boolean isLocationListenersEnabled() {
        return isLocationListenersEnabled;
    }

    /**
     * Returns 0 when either location is null, the same value as two identical points; otherwise
     * the distance in metres.
     */
    public static float getDistanceBetween(Location l1, Location l2) {

        float result = 0f;
        if (l1 != null && l2 != null) {
            float[] results = new float[1];
            Location.distanceBetween(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude(), results);

            result = results[0];
        }
        return result;
    }


    /**
     * Has no null case; results[0] receives the distance in metres.
     */
    public static float getDistanceBetween(double lat1, double lng1, double lat2, double lng2) {

        float results[]= new float[1];

        Location.distanceBetween(lat1, lng1, lat2, lng2, results);

        return results[0];
    }
}

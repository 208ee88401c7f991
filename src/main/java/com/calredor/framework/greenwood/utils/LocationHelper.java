/*
 * Gets a single location fix for a caller. If the network provider is enabled, it registers a
 * wrapper listener with LocationManager (minimum 5000 ms and 1500 m) and keeps it in a static map
 * keyed by the caller so it can be removed later. Otherwise it answers at once with the last known
 * network location. The wrapper passes on the first fix only while the caller is alive, then
 * unregisters itself. Killing the caller, directly or through removeLocationListener, stops
 * delivery.
 */
package com.calredor.framework.greenwood.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationHelper {
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 1500;
    /**
     * Static, so entries outlive any Context; the wrapper removing itself in onLocationChanged
     * does not delete its entry here, only removeLocationListener does.
     */
    private static final Map<IOnLocationUpdated, LocationListener> mListeners = new HashMap<IOnLocationUpdated, LocationListener>();

    public static interface IOnLocationUpdated {
        void onLocationUpdatedOnce(Location location);
        void kill();
        boolean isAlive();
    }

    public static abstract class SimpleOnLocationUpdated implements IOnLocationUpdated {
        /**
         * Package-private and starts true; kill sets it false with no way back.
         */
        boolean mAlive = true;

        @Override
        public void kill() {
            mAlive = false;
        }

        @Override
        public boolean isAlive() {
            return mAlive;
        }
    }

    public static LocationManager getLocationManager(Context ctx) {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void addUpdateLocationListener(Context ctx, IOnLocationUpdated updateListener) {
        LocationManager manager = getLocationManager(ctx);
        boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationListener listener = getSingleUpdateListenerWrapper(manager, updateListener);
        if (isNetworkEnabled) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, listener);
            mListeners.put(updateListener, listener);
        } else {
            // getLastKnownLocation returns null when no fix is stored, and that null is passed on.
            // The caller is then killed, so it counts as already answered.
            updateListener.onLocationUpdatedOnce(getLastLocation(ctx));
            updateListener.kill();
        }
    }

    public static void removeLocationListener(Context ctx, IOnLocationUpdated locationUpdatedListner) {
        LocationListener listener = mListeners.remove(locationUpdatedListner);
        // The caller is killed even if it was never registered, so any fix that arrives later is
        // ignored.
        locationUpdatedListner.kill();
        if (listener != null) {
            getLocationManager(ctx).removeUpdates(listener);
        }
    }

    public static Location getLastLocation(Context ctx) {
        return getLocationManager(ctx).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationListener getSingleUpdateListenerWrapper(final LocationManager manager, final IOnLocationUpdated listener) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A killed caller still leads to unregistering, only without delivery.
                if (listener.isAlive()) {
                    listener.onLocationUpdatedOnce(location);
                }
                //Убираем обновления самостоятельно
                manager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {/*stub methods*/}
            @Override
            public void onProviderEnabled(String provider) {/*stub methods*/}
            @Override
            public void onProviderDisabled(String provider) {/*stub methods*/}
        };
    }
}

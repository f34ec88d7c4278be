/*
 * Asks GPS and network for location updates at the same time and reports whichever arrives first
 * through a one-shot callback; at the timeout it reports the last known position instead. All
 * callbacks and the timeout run on the main looper, and a flag makes sure each instance delivers
 * its result at most once.
 */
package de.garletix.KiOApp.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Ermittelt einmal den aktuellen Standort über GPS oder Netz. Kommt binnen 20 Sekunden keine
 * Position, wird die letzte bekannte gemeldet (oder null).
 */
public class MyLocation {

    /**
     * Milliseconds, so 20 seconds.
     */
    private static final long TIMEOUT = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first delivery and never reset, so each instance reports at most one result.
     */
    private boolean done;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * @return false, wenn weder GPS noch Netz als Standortquelle eingeschaltet ist
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both sources switched off, no update or timeout is scheduled and no callback
        // follows.
        if (!gpsEnabled && !networkEnabled) {
            return false;
        }
        try {
            if (gpsEnabled) {
                // A zero interval and zero distance ask for every update; the first one ends the
                // request.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Missing location permission also returns false, and then the timeout is not posted.
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Location last = null;
                try {
                    // The last GPS fix is preferred over the network's; either one may be null.
                    last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (last == null) {
                        last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } catch (SecurityException e) {
                    // keine Berechtigung: null melden
                }
                deliver(last);
            }
        }, TIMEOUT);
        return true;
    }

    private void deliver(Location location) {
        if (done) {
            return;
        }
        done = true;
        // Passing null removes the pending timeout together with every other post on this handler.
        handler.removeCallbacksAndMessages(null);
        // The listener is removed before the callback runs, so no further updates arrive for this
        // request.
        locationManager.removeUpdates(listener);
        locationResult.gotLocation(location);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}

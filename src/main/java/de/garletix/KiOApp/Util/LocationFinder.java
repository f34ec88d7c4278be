/*
 * Bound service that hands its own instance to clients that bind to it within the same process.
 */
package de.garletix.KiOApp.Util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Lokalisierungsdienst, an den sich der Schutzengel-Bildschirm im selben Prozess bindet.
 */
public class LocationFinder extends Service {

    private final IBinder binder = new MyLocalBinder();

    public class MyLocalBinder extends Binder {
        /**
         * Works only for local binding; the returned object is the running service itself.
         */
        public LocationFinder getService() {
            return LocationFinder.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

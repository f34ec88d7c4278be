package de.garletix.KiOApp.GCM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import de.garletix.KiOApp.App;
import de.garletix.KiOApp.Util.Constants;
import de.garletix.KiOApp.Util.Preferences;

/**
 * Empfängt Push-Nachrichten: "notification" (JSON mit body) wird dem Nutzer angezeigt, "message"
 * als GCM_RECEIVED_MESSAGE an die Bildschirme weitergegeben; bei "location" werden vorher "lat"
 * und "long" als Standort des Schutzengels gespeichert.
 */
public class KiOGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String notification = data.getString("notification");
        if (notification != null) {
            App.sendUserNotification(notification, this);
        }
        String message = data.getString("message");
        if (message == null) {
            return;
        }
        if (message.equals(Constants.PUSH_LOCATION)) {
            getSharedPreferences(Preferences.PREF_ID, Context.MODE_PRIVATE).edit()
                    .putFloat(Preferences.KEY_GUARDIAN_LOCATION_LAT, Float.parseFloat(data.getString("lat")))
                    .putFloat(Preferences.KEY_GUARDIAN_LOCATION_LON, Float.parseFloat(data.getString("long")))
                    .commit();
        }
        Intent intent = new Intent(Constants.GCM_RECEIVED_MESSAGE);
        intent.putExtra(Constants.GCM_RECEIVED_MESSAGE_DATA, message);
        sendBroadcast(intent);
    }
}

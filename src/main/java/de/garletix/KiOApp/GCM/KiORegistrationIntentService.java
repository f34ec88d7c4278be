package de.garletix.KiOApp.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.garletix.KiOApp.Api.Api;
import de.garletix.KiOApp.Util.Preferences;

import java.io.IOException;

/**
 * Holt das Push-Token des Geräts und gibt es an die Api: vor der Registrierung wird es als
 * KEY_API_TOKEN gespeichert, danach meldet Api.refreshToken ein neues Token dem Backend.
 */
public class KiORegistrationIntentService extends IntentService {

    public KiORegistrationIntentService() {
        super("KiORegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            if (Api.id >= 0) {
                if (!token.equals(Api.token)) {
                    Api.refreshToken(token);
                }
            } else {
                Api.token = token;
                getSharedPreferences(Preferences.PREF_ID, Context.MODE_PRIVATE).edit()
                        .putString(Preferences.KEY_API_TOKEN, token).apply();
            }
        } catch (IOException e) {
            Log.e(KiORegistrationIntentService.class.getName(), "Fehler beim Holen des Push-Tokens " + e.getMessage());
        }
    }
}

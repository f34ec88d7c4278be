// Stand-in for Google Play services: availability check (this stand-in is always available).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The stand-in services ship with the app, so they are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Codes 1-3 (missing, update required, disabled) are ones the user can fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode >= 1 && errorCode <= 3;
    }

    /** A dialog that tells of the error; its button closes it. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play-Dienste sind nicht verfügbar (Fehler " + errorCode + ").")
                .setPositiveButton("OK", null)
                .create();
    }
}

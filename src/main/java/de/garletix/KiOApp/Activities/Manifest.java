/*
 * Holds the app's C2D_MESSAGE permission name as a constant nested under permission.
 */
package de.garletix.KiOApp.Activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.garletix.KiOApp.Activities.gcm.permission.C2D_MESSAGE";
    }
}

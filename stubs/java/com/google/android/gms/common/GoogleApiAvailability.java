// Stand-in for Google Play services, which can't be had: availability and the location-settings
// check are answered from the system LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS when the system has a location service to answer the settings check, else
     * SERVICE_MISSING.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // Unlike Play services, which checks its own package, this only checks for
        // LocationManager.
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}

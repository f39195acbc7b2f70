// Stand-in for Google Play services, which can't be had: availability and the location-settings
// check are answered from the system LocationManager.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}

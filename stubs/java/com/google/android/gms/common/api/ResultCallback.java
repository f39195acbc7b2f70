// Stand-in for Google Play services, which can't be had: availability and the location-settings
// check are answered from the system LocationManager.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

// Stand-in for Google Play services, which can't be had: availability and the location-settings
// check are answered from the system LocationManager.
package com.google.android.gms.common.api;

/**
 * One Play-services API for GoogleApiClient.Builder.addApi.
 */
public final class Api<O> {
}

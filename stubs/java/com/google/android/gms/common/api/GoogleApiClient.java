// Stand-in for Google Play services, which can't be had: availability and the location-settings
// check are answered from the system LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Holds the context the settings check reads; connecting has nothing to wait for.
 */
public class GoogleApiClient {
    private final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Empty here, unlike Play services, whose connect starts an asynchronous connection to the
     * service.
     */
    public void connect() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}

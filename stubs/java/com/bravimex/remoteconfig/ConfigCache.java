// Stand-in for the maker's remote config library (com.bravimex.remoteconfig), which can't be had.
// The country-id lookup answers from the data file in stubs/data/, on the main thread.
package com.bravimex.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

/**
 * Remembers which configs were applied, and looks up the country id.
 */
public class ConfigCache {
    static final String PREFS = "remote_config_cache";

    public interface CountryIdListener {
        void onCountryIdLoaded(String countryId, LoadResult.LoadStatus loadedStatus);
    }

    private ConfigCache() {
    }

    /**
     * Marks the config under key as cached, with the time it was saved.
     */
    public static void save(Application application, String key) {
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * Hands the data file's countryId to listener on the main thread, or (null, invalid) when
     * there is none.
     */
    public static void getCountryId(Context context, final CountryIdListener listener) {
        Properties data = ConfigData.read();
        final String countryId = data == null ? null : data.getProperty("countryId");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (countryId != null) {
                    listener.onCountryIdLoaded(countryId.trim(), LoadResult.LoadStatus.valid);
                } else {
                    listener.onCountryIdLoaded(null, LoadResult.LoadStatus.invalid);
                }
            }
        });
    }
}

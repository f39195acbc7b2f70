/*
 * Shows the result of a country id lookup in the activity's countryIdText, with a fixed message
 * when the status is invalid.
 */
package com.bravimex.weathergo.debug;

import com.bravimex.config.ConfigCache;
import com.bravimex.config.LoadResult;

class CountryIdDisplayListener implements ConfigCache.CountryIdListener {
    final AdwareDebugActivity activity;

    CountryIdDisplayListener(AdwareDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryId(String countryId, LoadResult.LoadStatus status) {
        if (LoadResult.LoadStatus.invalid == status) {
            activity.countryIdText.setText("Country id invalid");
        } else {
            // A null id prints as "Country id: null".
            activity.countryIdText.setText("Country id: "+countryId);
        }
    }
}

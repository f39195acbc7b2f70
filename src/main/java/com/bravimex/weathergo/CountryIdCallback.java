/*
 * When the cached country id loads with any status but invalid, stores it on the activity as
 * countryCode and only then asks it to show ads if needed, so that decision sees the new code.
 */
package com.bravimex.weathergo;

import com.bravimex.remoteconfig.ConfigCache;
import com.bravimex.remoteconfig.LoadResult;
import com.bravimex.weathergo.core.service.log.Logger;

class CountryIdCallback implements ConfigCache.CountryIdListener {
    final DetailActivityMain activity;

    CountryIdCallback(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onCountryIdLoaded(String countryId, LoadResult.LoadStatus loadedStatus) {
        if (LoadResult.LoadStatus.invalid != loadedStatus) {
            activity.countryCode = countryId;
            Logger.info("DetailActivityMain", "IP2Location.getCountryId, countryId:" + countryId);
            activity.showAdsIfNeeded();
        }
    }
}

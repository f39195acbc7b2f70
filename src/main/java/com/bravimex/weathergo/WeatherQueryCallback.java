/*
 * Takes a city lookup result and, on success, updates the stored city with the first match's
 * timezone.
 */
package com.bravimex.weathergo;

import android.text.TextUtils;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import java.util.List;

class WeatherQueryCallback implements WeatherCallback {
    final DetailActivityMain main;

    WeatherQueryCallback(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onCityResult(int type, int code, String msg, List<CityInfo> results) {
        // Only code 1000 with at least one result is used; failures and the entries after the
        // first are ignored.
        if (code == 1000 && results != null && results.size() > 0) {
            CityInfo info = results.get(0);
            String key = info.getCityId();
            // Entries without a city id are skipped, so no update is made under an empty key.
            if (!TextUtils.isEmpty(key)) {
                main.weatherRepository.updateCity(key, info.getTimezone());
            }
        }
    }
}

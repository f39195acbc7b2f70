/*
 * Takes the first city of a lookup result with code 1000 and stores its id and timezone in the
 * service's city store; any other code, a null or empty list, or an empty id changes nothing.
 */
package com.bravimex.weathergo;

import android.text.TextUtils;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import java.util.List;

class AutoUpdateCallback implements WeatherCallback {
    final AutoUpdateService service;

    AutoUpdateCallback(AutoUpdateService s) {
        service = s;
    }

    @Override
    public void onCityResult(int requestId, int resultCode, String message, List<CityInfo> cityList) {
        if (resultCode == 1000) {
            if (null != cityList && cityList.size() > 0) {
                // Only the first entry is used; any later matches are dropped.
                CityInfo cityInfo = cityList.get(0);
                String cityCode = cityInfo.getCityId();
                if (!TextUtils.isEmpty(cityCode)) {
                    service.cityStore.updateCity(cityCode, cityInfo.getTimezone());
                }
            }
        }
    }
}

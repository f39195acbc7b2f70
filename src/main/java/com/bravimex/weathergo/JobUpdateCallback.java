/*
 * Receives city lookup results for the auto-update job service and stores the first returned
 * city's id and timezone in that service's city store.
 */
package com.bravimex.weathergo;

import android.text.TextUtils;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import java.util.List;

class JobUpdateCallback implements WeatherCallback {
	final AutoUpdateJobService service;

	JobUpdateCallback(AutoUpdateJobService service) {
		this.service = service;
	}

	@Override
	public void onCityResult(int requestCode, int statusCode, String message, List<CityInfo> geoList) {
		// Only status 1000 is acted on; any other status, a null or empty list, or an empty city
		// id leaves the store unchanged.
		if (statusCode == 1000) {
			if (geoList != null && geoList.size() > 0) {
				CityInfo cityInfo = geoList.get(0);
				String cityCode = cityInfo.getCityId();
				if (!TextUtils.isEmpty(cityCode)) {
					service.cityStore.updateCity(cityCode, cityInfo.getTimezone());
				}
			}
		}
	}
}

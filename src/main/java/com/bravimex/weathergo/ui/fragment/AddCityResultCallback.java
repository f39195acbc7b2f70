/*
 * Receives the city lookup started by a hot city tap. A failed or empty result is handed to
 * AddCityFinishRunnable on the fragment's handler. Otherwise the first city becomes the fragment's
 * pendingCity, and a forecast query for its id starts with the fragment as callback.
 */
package com.bravimex.weathergo.ui.fragment;

import java.util.List;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

class AddCityResultCallback implements WeatherCallback {

	final HotCityItemClickListener clickListener;

	AddCityResultCallback(HotCityItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onCityResult(int requestCode, int resultCode, String message, List<CityInfo> cityList) {
		Logger.debugFormat(HotCityFragment.TAG, "[add city]onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d",
				requestCode, resultCode, message, cityList == null ? -1 : cityList.size());

		// Success needs code 1000 and at least one city; a list of three uses only its first
		// entry.
		if (resultCode != 1000 || cityList == null || cityList.size() <= 0) {
			clickListener.adapter.fragment.handler.post(new AddCityFinishRunnable(this));
		} else {
			clickListener.adapter.fragment.pendingCity = cityList.get(0);

			// The lookup's name is overwritten with the tapped hot city's name.
			clickListener.adapter.fragment.pendingCity.setName(clickListener.city.getCityName());
			// The handle is stored so AddCityCancelListener can abort the forecast.
			clickListener.adapter.fragment.refreshRequest =
					clickListener.adapter
							.fragment.weatherClient
							.queryForecast(clickListener.adapter.fragment.pendingCity.getCityId(),
									clickListener.adapter.fragment);
		}
	}
}

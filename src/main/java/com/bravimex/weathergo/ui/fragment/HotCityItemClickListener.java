/*
 * Handles a tap on a hot city entry. The fragment's locating flag acts as a busy guard: it is set
 * before the checks and cleared on every early exit, so only one add runs at a time. Past the
 * capacity and duplicate checks, the wait dialog is posted and a city lookup by the entry's id
 * starts, continued by AddCityResultCallback.
 */
package com.bravimex.weathergo.ui.fragment;

import android.view.View;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.log.Logger;

class HotCityItemClickListener implements View.OnClickListener {
	final HotCityFragment.CityAdapter adapter;
	final QueryOptions city;

	HotCityItemClickListener(HotCityFragment.CityAdapter adapter, QueryOptions city) {
		this.adapter = adapter;
		this.city = city;
	}

	@Override
	public void onClick(View v) {
		Logger.debugFormat(HotCityFragment.TAG, "on click, cityID=%s, cityName=%s",
				city.getCityId(), city.getCityName());

		// A tap while another add runs returns without touching the flag.
		if (adapter.fragment.locating) {
			Logger.debugFormat(HotCityFragment.TAG, "another thread is working~~~");
			return;
		}

		adapter.fragment.locating = true;

		int cityCount = adapter.fragment.weatherManager.getCityCount();
		// Without a default city one slot fewer is available
		if (adapter.fragment.weatherManager.getDefaultCity() == null) {
			// E.g. 9 stored cities and no default city is refused with toast 3, while with a
			// default city it passes until 10.
			if (cityCount >= 9) {
				adapter.fragment.locating = false;
				adapter.fragment.showToast(3);
				return;
			}
		} else {
			if (cityCount >= 10) {
				adapter.fragment.locating = false;
				adapter.fragment.showToast(3);
				return;
			}
		}

		String cityID = city.getCityId();

		if (adapter.fragment.weatherManager.hasCity(cityID)) {
			adapter.fragment.locating = false;
			adapter.fragment.showToast(2);
		} else {
			// City not add to city manager.
			adapter.fragment.handler.post(new AddCityWaitRunnable(this));
			// The handle is kept so AddCityCancelListener can cancel the lookup.
			adapter.fragment.hotCityRequest = adapter.fragment.weatherClient.queryCityByText(cityID, new AddCityResultCallback(this));
		}
	}
}

/*
 * On a long press, shows the entry's city name as a hint anchored to the pressed view. It returns
 * true so the long press counts as handled.
 */
package com.bravimex.weathergo.ui.fragment;

import android.view.View;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.log.Logger;

class HotCityItemLongClickListener implements View.OnLongClickListener {
	final HotCityFragment.CityAdapter adapter;
	final QueryOptions city;

	HotCityItemLongClickListener(HotCityFragment.CityAdapter adapter, QueryOptions city) {
		this.adapter = adapter;
		this.city = city;
	}

	@Override
	public boolean onLongClick(View v) {
		Logger.debugFormat(HotCityFragment.TAG, "on long click, cityID=%s, cityName=%s",
				city.getCityId(), city.getCityName());

		adapter.fragment.showHint(v, city.getCityName());

		return true;
	}
}

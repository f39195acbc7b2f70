/*
 * Runs on the fragment's handler to hand a loaded hot city list to the fragment's adapter, logging
 * its size; the list is raw typed.
 */
package com.bravimex.weathergo.ui.fragment;

import java.util.List;

import com.bravimex.weathergo.core.service.log.Logger;

class HotCityListUpdater implements Runnable {
	final HotCityResultCallback parent;
	final List cities;

	HotCityListUpdater(HotCityResultCallback parent, List cities) {
		this.parent = parent;
		this.cities = cities;
	}

	@Override
	public void run() {
		Logger.debugFormat(HotCityFragment.TAG, "hot city size:%d", cities.size());
		parent.fragment.cityAdapter.setCities(cities);
	}
}

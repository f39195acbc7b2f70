package com.bravimex.weathergo.ui.fragment;

/**
 * Posted after a city is saved. Shows toast 8 only.
 */
class SearchCityErrorRunnable implements Runnable {
	final SearchCityFragment fragment;
	SearchCityErrorRunnable(SearchCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showToast(8);
	}
}

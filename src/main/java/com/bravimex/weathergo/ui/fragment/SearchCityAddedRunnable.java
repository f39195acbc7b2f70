/*
 * Runnable wrapper around fragment.showToast(8) so the call can be posted; the fragment is fixed
 * at construction.
 */
package com.bravimex.weathergo.ui.fragment;

/**
 * Posted after a city is saved. Shows toast 8 only.
 */
class SearchCityAddedRunnable implements Runnable {
	final SearchCityFragment fragment;
	SearchCityAddedRunnable(SearchCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showToast(8);
	}
}

/*
 * Switches the search view to status 4098, showing the city-info tip and hiding the list.
 */
package com.bravimex.weathergo.ui.fragment;

class SearchCityNotFoundRunnable implements Runnable {
	final SearchCityFragment fragment;

	SearchCityNotFoundRunnable(SearchCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.setSearchStatus(4098);
	}
}

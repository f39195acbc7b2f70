/*
 * Shows toast 2 for a city already stored and closes the progress dialog.
 */
package com.bravimex.weathergo.ui.fragment;

class SearchCityHintRunnable implements Runnable {
	final SearchCityFragment fragment;

	SearchCityHintRunnable(SearchCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showToast(2);
		fragment.dismissProgressDialog();
	}
}

/*
 * Clears the locating flag so taps are accepted again and closes the progress dialog.
 */
package com.bravimex.weathergo.ui.fragment;

class HotCityResetRunnable implements Runnable {
	final HotCityFragment fragment;

	HotCityResetRunnable(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.locating = false;
		fragment.dismissProgressDialog();
	}
}

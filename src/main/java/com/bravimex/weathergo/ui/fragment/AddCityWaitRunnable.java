/*
 * Shows the wait dialog from the fragment's handler, wiring an AddCityCancelListener so cancelling
 * it aborts the add-city requests.
 */
package com.bravimex.weathergo.ui.fragment;

import com.bravimex.weathergo.R;

class AddCityWaitRunnable implements Runnable {

	final HotCityItemClickListener clickListener;

	AddCityWaitRunnable(HotCityItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.adapter.fragment.showProgressDialog(R.string.wait_tip, new AddCityCancelListener(this));
	}
}

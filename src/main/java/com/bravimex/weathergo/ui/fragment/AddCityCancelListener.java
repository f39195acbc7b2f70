/*
 * Handles cancelling the wait dialog shown while a hot city is being added. It clears the
 * fragment's locating flag so item clicks are accepted again, then cancels and drops whichever
 * pending request is still held: the city lookup or the forecast query.
 */
package com.bravimex.weathergo.ui.fragment;

import android.content.DialogInterface;

import com.bravimex.weathergo.core.service.log.Logger;

class AddCityCancelListener implements DialogInterface.OnCancelListener {

	final AddCityWaitRunnable waitRunnable;

	AddCityCancelListener(AddCityWaitRunnable waitRunnable) {
		this.waitRunnable = waitRunnable;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debugFormat(HotCityFragment.TAG, "cancel [add city]");
		waitRunnable.clickListener.adapter.fragment.locating = false;
		// The fragment is reached through the wait runnable, its click listener and adapter. Each
		// request is nulled after cancel so a later check sees no pending work.
		if (waitRunnable.clickListener.adapter.fragment.hotCityRequest != null) {
			waitRunnable.clickListener.adapter.fragment.hotCityRequest.cancel();
			waitRunnable.clickListener.adapter.fragment.hotCityRequest = null;
			Logger.debugFormat(HotCityFragment.TAG, "cancel [add city] search_future");
		}
		if (waitRunnable.clickListener.adapter.fragment.refreshRequest != null) {
			waitRunnable.clickListener.adapter.fragment.refreshRequest.cancel();
			waitRunnable.clickListener.adapter.fragment.refreshRequest = null;
			Logger.debugFormat(HotCityFragment.TAG, "cancel [add city] weather_future");
		}
	}
}

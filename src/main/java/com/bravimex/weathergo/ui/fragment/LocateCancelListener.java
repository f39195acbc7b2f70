/*
 * On cancelling the locate dialog: clears the locating flag, stops the location service, then
 * cancels any pending locate request and drops its handle.
 */
package com.bravimex.weathergo.ui.fragment;

import android.content.DialogInterface;

import com.bravimex.weathergo.core.service.log.Logger;

class LocateCancelListener implements DialogInterface.OnCancelListener {
	final HotCityFragment fragment;

	LocateCancelListener(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.locating = false;
		fragment.stopLocationService();
		if (fragment.locateRequest != null) {
			Logger.debugFormat(HotCityFragment.TAG, "cancel located future");
			fragment.locateRequest.cancel();
			fragment.locateRequest = null;
		}
	}
}

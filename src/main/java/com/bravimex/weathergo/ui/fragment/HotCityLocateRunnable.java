package com.bravimex.weathergo.ui.fragment;

/**
 * Clears locating so clicks are accepted again. Shows toast 6 when pendingCity holds a valid
 * city, otherwise toast 8, then finishes the activity if still attached.
 */
class HotCityLocateRunnable implements Runnable {
	final HotCityFragment fragment;

	HotCityLocateRunnable(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.locating = false;
		if (fragment.pendingCity != null && fragment.pendingCity.isValid()) {
			fragment.showToast(6);
		} else {
			fragment.showToast(8);
		}
		fragment.dismissProgressDialog();
		fragment.sendNotification();
		if(fragment.getActivity() != null)
			fragment.getActivity().finish();
	}
}

/*
 * Posted to the fragment's handler when the city lookup fails or returns nothing; clears the
 * locating flag, closes the wait dialog and shows toast 4.
 */
package com.bravimex.weathergo.ui.fragment;

class AddCityFinishRunnable implements Runnable {

	final AddCityResultCallback resultCallback;

	AddCityFinishRunnable(AddCityResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	@Override
	public void run() {
		resultCallback.clickListener.adapter.fragment.locating = false;
		resultCallback.clickListener.adapter.fragment.dismissProgressDialog();
		resultCallback.clickListener.adapter.fragment.showToast(4);
	}
}

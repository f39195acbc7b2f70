/*
 * Forwards a tap on the search view to the fragment's result callback with code 1000 and an empty
 * message, doing nothing when no callback is set.
 */
package com.bravimex.weathergo.ui.fragment;

import android.view.View;

import com.bravimex.weathergo.core.service.log.Logger;

class HotCitySearchClickListener implements View.OnClickListener {
	final HotCityFragment fragment;

	HotCitySearchClickListener(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Logger.debugFormat(HotCityFragment.TAG, "search view click~~");
		if (fragment.resultCallback != null) {
			fragment.resultCallback.onResult(fragment, 1000, "");
		}
	}
}

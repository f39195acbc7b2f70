/*
 * Listens for two broadcasts for the hot city fragment. A location update is handled only when
 * flagged manual. Code 1000 stores the located city as pendingCity and passes it to
 * updateLocatedCity; any other code clears locating, closes the dialog and shows toast 5. A hot
 * city update refreshes the list, treating a missing background extra as true.
 */
package com.bravimex.weathergo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.log.Logger;

class HotCityBroadcastReceiver extends BroadcastReceiver {
	final HotCityFragment fragment;

	HotCityBroadcastReceiver(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.bravimex.weather.LOCATION_UPDATED_BROADCAST".equals(intent.getAction())) {
			// -1000 is used when no code extra is present, so it takes the failure branch.
			int result = intent.getIntExtra("extra_located_code", -1000);
			boolean isManual = intent.hasExtra("extra_located_manual") ? 
					intent.getBooleanExtra("extra_located_manual", false) : false;

			if (isManual) {
				if (result == 1000) {
					fragment.pendingCity = (CityInfo) intent.getSerializableExtra("extra_located_object");

					Logger.debugFormat(HotCityFragment.TAG, "LOCATION_UPDATED_BROADCAST, result:%d, isManual:%s, cityId:%s",
							result, isManual, fragment.pendingCity == null ? "null" : fragment.pendingCity.getCityId());

					fragment.updateLocatedCity(fragment.pendingCity, isManual);
				} else {
					fragment.locating = false;
					fragment.dismissProgressDialog();
					fragment.showToast(5);
				}
			}
		} else if("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST".equals(intent.getAction())) {
			boolean background = intent.hasExtra("extra_hot_city_background") ? 
					intent.getBooleanExtra("extra_hot_city_background", true) : true;
			fragment.refreshHotCity(background);
		}
	}
}

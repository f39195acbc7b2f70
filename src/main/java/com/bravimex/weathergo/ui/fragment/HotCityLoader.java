/*
 * Loads hot cities for the fragment as a background data task. The country comes from the saved
 * preference, falling back to the device locale, and the language from the weather client. Both
 * must be non-empty or null is returned. If no cities exist for that language an en-US list is
 * tried. If that is also empty, a hot city update is scheduled when manual and started directly
 * otherwise.
 */
package com.bravimex.weathergo.ui.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService.DataLoader;
import com.bravimex.weathergo.core.service.common.concurrent.DataService.TaskContext;
import com.bravimex.weathergo.settings.CommonUtils;

import java.util.List;
import java.util.Locale;

class HotCityLoader implements DataLoader {

	final HotCityFragment fragment;
	final boolean manual;

	HotCityLoader(HotCityFragment fragment, boolean manual) {
		this.fragment = fragment;
		this.manual = manual;
	}

	@Override
	public Object call(TaskContext ctx) {
		return loadHotCities(ctx);
	}

	public List<QueryOptions> loadHotCities(TaskContext ctx) {
		List<QueryOptions> result = null;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(fragment.context);
		String country = pref.getString("cityinfo_countryCode", null);
		if (TextUtils.isEmpty(country)) {
			// The locale's country can itself be empty, in which case nothing is loaded below.
			country = Locale.getDefault().getCountry(); // default
		}

		String language = fragment.weatherClient.getLanguage();

		Logger.debugFormat(HotCityFragment.TAG, "refresh hot city, country:%s, language:%s", country, language);

		if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)) {
			result = fragment.weatherManager.getHotCities(country, language);

			// Null and an empty list are treated alike as "no cities".
			if (result == null || result.size() == 0) {
				String backupLang = "en-US";
				result = fragment.weatherManager.getHotCities(country, backupLang);
				Logger.debugFormat(HotCityFragment.TAG, "refresh hot city, city for %s is null, get %s city, list size:%d",
						country, backupLang, result == null ? -1 : result.size());
			}

			// The null or empty result is still returned after the update is requested.
			if (result == null || result.size() == 0) {
				if(manual)
					CommonUtils.scheduleHotCityUpdate(fragment.context);
				else
					CommonUtils.startHotCityUpdate(fragment.context);
			}
		}

		return result;
	}
}

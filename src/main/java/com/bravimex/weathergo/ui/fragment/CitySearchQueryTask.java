/*
 * Runs one city lookup for the query held by CityQueryTask: online and with a non-empty query, it
 * calls weatherClient.queryCityByText with the fragment as the receiver of results and stores the
 * returned handle in fragment.searchFuture, replacing any earlier one.
 */
package com.bravimex.weathergo.ui.fragment;

import android.text.TextUtils;

import com.bravimex.weathergo.settings.CommonUtils;

/**
 * Starts a city search for the current query; with no network it only sets search status 4099.
 */
class CitySearchQueryTask extends SearchCityFragment.CityQueryTask {
    final SearchCityFragment fragment;

    CitySearchQueryTask(SearchCityFragment searchCityFragment) {
        super();
        fragment = searchCityFragment;
    }

    @Override
    public void run() {
        if (CommonUtils.isNetworkAvailable(fragment.context)) {
            String s = getQuery();
            // A null or empty query starts no search and leaves searchFuture unchanged.
            if (!TextUtils.isEmpty(s)) {
                fragment.searchFuture = fragment.weatherClient.queryCityByText(s, fragment);
            }
        } else {
            fragment.setSearchStatus(4099);
        }
    }
}

/*
 * Runnable that sets the fragment's search status to 4096 and then replaces the adapter's cities
 * with the list it was built with.
 */
package com.bravimex.weathergo.ui.fragment;

import java.util.List;

class ShowCityListTask implements Runnable {
    final SearchCityFragment fragment;
    /**
     * Raw list, handed to the adapter as it was received.
     */
    final List cities;

    ShowCityListTask(SearchCityFragment f, List list) {
        fragment = f;
        cities = list;
    }

    @Override
    public void run() {
        fragment.setSearchStatus(4096);
        fragment.adapter.replaceCities(cities);
    }
}

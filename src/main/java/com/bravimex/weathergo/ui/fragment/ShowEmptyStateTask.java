/*
 * Runnable that sets the fragment's search status to 4098 and then empties the adapter's city
 * list.
 */
package com.bravimex.weathergo.ui.fragment;

class ShowEmptyStateTask implements Runnable {

    final SearchCityFragment fragment;

    ShowEmptyStateTask(SearchCityFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.setSearchStatus(4098);
        fragment.adapter.clearCities();
    }
}

/*
 * Runnable that bundles both fragment calls so they can be posted as one unit and run together on
 * one thread.
 */
package com.bravimex.weathergo.ui.fragment;

/**
 * Shows the fragment's toast for code 7, then dismisses its progress dialog.
 */
class SearchWeatherFailedTask implements Runnable {

    final SearchCityFragment fragment;

    SearchWeatherFailedTask(SearchCityFragment searchCityFragment) {
        fragment = searchCityFragment;
    }

    @Override
    public void run() {
        fragment.showToast(7);
        fragment.dismissProgressDialog();
    }
}

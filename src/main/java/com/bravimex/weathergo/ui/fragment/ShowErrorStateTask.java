/*
 * Runnable that sets the fragment's search status to 4099 and then asks the fragment to show toast
 * number 1.
 */
package com.bravimex.weathergo.ui.fragment;

class ShowErrorStateTask implements Runnable {
    final SearchCityFragment fragment;

    ShowErrorStateTask(SearchCityFragment searchCityFragment) {
        fragment = searchCityFragment;
    }

    @Override
    public void run() {
        fragment.setSearchStatus(4099);
        fragment.showToast(1);
    }
}

package com.bravimex.weathergo.ui.fragment;

/**
 * Shows the fragment's toast for code 7, then dismisses its progress dialog.
 */
class SearchRefreshTask implements Runnable {

    final SearchCityFragment fragment;

    SearchRefreshTask(SearchCityFragment searchCityFragment) {
        fragment = searchCityFragment;
    }

    @Override
    public void run() {
        fragment.showToast(7);
        fragment.dismissProgressDialog();
    }
}

/*
 * Runnable that gives input focus to the fragment's search box each time it runs.
 */
package com.bravimex.weathergo.ui.fragment;

class FocusSearchBoxTask implements Runnable {
    final SearchCityFragment fragment;

    FocusSearchBoxTask(SearchCityFragment searchCityFragment) {
        fragment = searchCityFragment;
    }

    @Override
    public void run() {
        fragment.searchEdit.requestFocus();
    }
}

/*
 * Runnable wrapper so the status change can be posted or scheduled as one unit; the fragment is
 * fixed at construction.
 */
package com.bravimex.weathergo.ui.fragment;

/**
 * Sets search status 4096 only; the adapter contents are left as they are.
 */
class ShowListStateTask implements Runnable {
    final SearchCityFragment fragment;

    ShowListStateTask(SearchCityFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.setSearchStatus(4096);
    }
}

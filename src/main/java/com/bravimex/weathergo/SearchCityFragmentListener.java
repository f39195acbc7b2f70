/*
 * Result callback for the search city screen's fragments: a result from the hot city fragment
 * switches the activity to the search fragment, and other fragments' results are ignored. The
 * action and object arguments are unused.
 */
package com.bravimex.weathergo;

import android.app.Fragment;

import com.bravimex.weathergo.ui.fragment.BaseFragment;
import com.bravimex.weathergo.ui.fragment.HotCityFragment;
import com.bravimex.weathergo.ui.fragment.SearchCityFragment;

class SearchCityFragmentListener implements BaseFragment.ResultCallback {
    final SearchCityActivity activity;

    SearchCityFragmentListener(SearchCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Fragment fragment, int action, Object object) {
        if (fragment instanceof HotCityFragment) {
            activity.showSearchCityFragment();
        } else if (fragment instanceof SearchCityFragment) {
        }
    }
}

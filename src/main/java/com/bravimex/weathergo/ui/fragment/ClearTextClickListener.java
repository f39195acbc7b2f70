/*
 * Click listener that empties the search box of the SearchCityFragment it was given, by setting
 * its text to an empty string.
 */
package com.bravimex.weathergo.ui.fragment;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final SearchCityFragment fragment;

    ClearTextClickListener(SearchCityFragment searchCityFragment) {
        fragment = searchCityFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchEdit.setText("");
    }
}

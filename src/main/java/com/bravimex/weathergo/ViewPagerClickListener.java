/*
 * Releases the detail activity's ads whenever the attached view is clicked, with no other work.
 */
package com.bravimex.weathergo;

import android.view.View;

class ViewPagerClickListener implements View.OnClickListener {
    final DetailActivityMain activity;

    ViewPagerClickListener(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.releaseAds();
    }
}

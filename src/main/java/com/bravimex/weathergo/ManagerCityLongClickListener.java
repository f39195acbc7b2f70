/*
 * Long-click listener that always returns true, which marks the long press as consumed and does
 * nothing else.
 */
package com.bravimex.weathergo;

import android.view.View;

class ManagerCityLongClickListener implements View.OnLongClickListener {
    final ManagerCityActivity activity;

    ManagerCityLongClickListener(ManagerCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}

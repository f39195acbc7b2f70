/*
 * Click listener that sends an empty message with what 0 to the detail activity's handler, which
 * then decides the action.
 */
package com.bravimex.weathergo;

import android.view.View;

class DetailClickListener implements View.OnClickListener {
    final DetailActivity activity;

    DetailClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(0);
    }
}

/*
 * Opens the weather popup for the day row whose icon was clicked, finding the holder that owns
 * that icon view among the keys of dayStates.
 */
package com.bravimex.weathergo.debug;

import android.view.View;

import com.bravimex.weathergo.core.service.log.Logger;

class TipsItemClickListener implements View.OnClickListener {
    final TipsDebugActivity activity;

    TipsItemClickListener(TipsDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Logger.debug(TipsDebugActivity.TAG, "nthpower[onClick]view:"+view);
        TipsDebugActivity.DayViewHolder dayViewFound = null;
        TipsDebugActivity.DayState stateFound = null;
        // Without a match the last holder visited is still used as the anchor
        for (TipsDebugActivity.DayViewHolder dayViewHolder : activity.dayStates.keySet()) {
            // HashMap iteration order is unspecified, so which holder is visited last is not
            // fixed.
            dayViewFound = dayViewHolder;
            if (dayViewHolder.weatherIcon == view) {
                stateFound = activity.dayStates.get(dayViewHolder);
                break;
            }
        }
        // Before any weather has loaded, dayStates is empty, the holder is null, and
        // showWeatherMenu does nothing.
        activity.showWeatherMenu(stateFound, dayViewFound);
    }
}

/*
 * Re-renders the current page with the temperature format from TemperatureFormatter and refreshes
 * its wind direction; it does nothing until the pager adapter exists.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.prefs.TemperatureFormatter;

class PageRefreshRunnable implements Runnable {
    final DetailActivityMain.PageChangeListener parent;

    PageRefreshRunnable(DetailActivityMain.PageChangeListener l) {
        parent = l;
    }

    @Override
    public void run() {
        if (parent.activity.weatherPagerAdapter != null) {
            // currentPosition is read when this runs, not when it was posted.
            parent.activity.weatherPagerAdapter.update(parent.activity.currentPosition, TemperatureFormatter.format(parent.activity));
            parent.activity.refreshWindDirection(parent.activity.currentPosition);
        }
    }
}

/*
 * Scrolls the current city card past its top area over 1000 ms, then clears scrollAdjustPending in
 * every case.
 */
package com.bravimex.weathergo;

class ScrollAdjustRunnable implements Runnable {
    final DetailActivityMain activity;

    ScrollAdjustRunnable(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void run() {
        WeatherCardHolder holder = null;
        if (activity.cityViewHolders != null
                && activity.currentPosition >= 0
                && activity.currentPosition < activity.cityViewHolders.size()) {
            holder = activity.cityViewHolders.get(activity.currentPosition);
        }

        // The do-while(false) lets each missing piece break straight to the flag reset below.
        do {
            if (null == holder) break;

            int marginTop = activity.getResources().getDimensionPixelSize(R.dimen.weather_contents_margin_top);
            if ((null == holder.currentTopLayout) || null == holder.weatherContainer) break;

            int topHeight = holder.currentTopLayout.getHeight() + holder.weatherContainer.getHeight();
            // The target offset is the top margin plus both heights; for example 40 + 300 + 200
            // scrolls to 540 px.
            int scroll = marginTop + topHeight;
            if (scroll > 0) {
                holder.scrollView.smoothScrollTo(0, scroll, 1000);
            }
        } while (false);

        activity.scrollAdjustPending = false;
    }
}

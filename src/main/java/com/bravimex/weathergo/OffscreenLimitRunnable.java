/*
 * Raises the pager's offscreen page limit to 5 once more than 5 cities are listed, so up to five
 * pages on each side stay built; it never lowers the limit and skips a destroyed activity.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;

class OffscreenLimitRunnable implements Runnable {
    final DetailActivityMain activity;

    OffscreenLimitRunnable(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void run() {
        int offscreen = activity.viewPager.getOffscreenPageLimit();
        int citySize = activity.cityList != null ? activity.cityList.size() : 0;
        if (citySize > 5 && offscreen < 5 && !activity.isDestroyed()) {
            Logger.debug("DetailActivityMainDebug", "mLoadViewRunnable, offscreen:" + offscreen);
            activity.viewPager.setOffscreenPageLimit(5);
        }
    }
}

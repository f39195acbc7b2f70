/*
 * Switches to the page of the pending city, then clears the pending flag and value so the switch
 * happens only once.
 */
package com.bravimex.weathergo;

class PendingPageRunnable implements Runnable {
    final DetailActivityMain activity;

    PendingPageRunnable(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void run() {
        int index = activity.getCityPosition(activity.pendingPage);
        activity.switchToPage(index, -1, false);
        activity.pendingPageFlag = false;
        activity.pendingPage = null;
    }
}

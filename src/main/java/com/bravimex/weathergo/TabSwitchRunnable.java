/*
 * Posted task that moves the view pager to the stored page, animated or not as chosen when the
 * task was built.
 */
package com.bravimex.weathergo;

class TabSwitchRunnable implements Runnable {
    final DetailActivityMain main;
    final int index;
    final boolean smooth;

    TabSwitchRunnable(DetailActivityMain main, int index, boolean smooth) {
        this.main = main;
        this.index = index;
        this.smooth = smooth;
    }

    @Override
    public void run() {
        main.viewPager.setCurrentItem(index, smooth);
    }
}

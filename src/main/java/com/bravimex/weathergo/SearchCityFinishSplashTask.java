/*
 * Wraps the static DetailActivity.finishSplash call in a Runnable so it can be posted or handed to
 * code that expects one.
 */
package com.bravimex.weathergo;

class SearchCityFinishSplashTask implements Runnable {
    final SearchCityActivity activity;

    SearchCityFinishSplashTask(SearchCityActivity activity) {
        this.activity = activity;
    }

    /**
     * Only calls the static DetailActivity.finishSplash.
     */
    @Override
    public void run() {
        DetailActivity.finishSplash();
    }
}

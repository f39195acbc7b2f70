package com.bravimex.weathergo;

class SearchCityResetTask implements Runnable {
    final SearchCityActivity activity;

    SearchCityResetTask(SearchCityActivity activity) {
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

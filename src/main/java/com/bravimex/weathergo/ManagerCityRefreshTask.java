package com.bravimex.weathergo;

class ManagerCityRefreshTask implements Runnable {
    final ManagerCityActivity.DeleteCitiesTask refresher;

    ManagerCityRefreshTask(ManagerCityActivity.DeleteCitiesTask refresher) {
        this.refresher = refresher;
    }

    /**
     * Shows the activity's progress indicator, posted from DeleteCitiesTask.
     */
    @Override
    public void run() {
        refresher.activity.showProgress();
    }
}

/*
 * A Runnable that, when run, calls showProgress on the activity held by a
 * ManagerCityActivity.DeleteCitiesTask, reading that field only at run time.
 */
package com.bravimex.weathergo;

class ManagerCityShowProgressTask implements Runnable {
    final ManagerCityActivity.DeleteCitiesTask deleteTask;

    ManagerCityShowProgressTask(ManagerCityActivity.DeleteCitiesTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    /**
     * Shows the activity's progress indicator, posted from DeleteCitiesTask.
     */
    @Override
    public void run() {
        deleteTask.activity.showProgress();
    }
}

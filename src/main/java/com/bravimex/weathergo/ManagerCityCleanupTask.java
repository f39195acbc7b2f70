package com.bravimex.weathergo;

import android.app.NotificationManager;
import android.content.Context;

import com.bravimex.weathergo.receiver.WeatherReceiver;

class ManagerCityCleanupTask implements Runnable {
    final ManagerCityActivity.DeleteCitiesTask refresher;

    ManagerCityCleanupTask(ManagerCityActivity.DeleteCitiesTask refresher) {
        this.refresher = refresher;
    }

    /**
     * Order: end multi-select, reload the list, broadcast, then hide progress.
     */
    @Override
    public void run() {
        if (refresher.activity.mActionMode != null) {
            refresher.activity.mActionMode.finish();
        }
        refresher.activity.loadCities();
        refresher.activity.sendNotificationBroadcast();
        refresher.activity.hideProgress();
        // With no current city left, the weather notification under NOTIFICATION_ID is cancelled.
        if (refresher.activity.mWeatherManager.getCurrentCity() == null) {
            NotificationManager notificationManager = (NotificationManager) refresher.activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(WeatherReceiver.NOTIFICATION_ID);
        }
    }
}

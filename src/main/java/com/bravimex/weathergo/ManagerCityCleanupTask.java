/*
 * Runnable run after the city delete task finishes: it ends any open action mode, reloads the city
 * list, broadcasts a notification update and hides the progress view.
 */
package com.bravimex.weathergo;

import android.app.NotificationManager;
import android.content.Context;

import com.bravimex.weathergo.receiver.WeatherReceiver;

class ManagerCityCleanupTask implements Runnable {
    final ManagerCityActivity.DeleteCitiesTask deleteTask;

    ManagerCityCleanupTask(ManagerCityActivity.DeleteCitiesTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        if (deleteTask.activity.mActionMode != null) {
            deleteTask.activity.mActionMode.finish();
        }
        deleteTask.activity.loadCities();
        deleteTask.activity.sendNotificationBroadcast();
        deleteTask.activity.hideProgress();
        // With no current city left, the weather notification is cancelled by its WeatherReceiver
        // id.
        if (deleteTask.activity.mWeatherManager.getCurrentCity() == null) {
            NotificationManager notificationManager = (NotificationManager) deleteTask.activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(WeatherReceiver.NOTIFICATION_ID);
        }
    }
}

/*
 * Shows a short success toast in the refresh task's activity; it is built as a Runnable so the
 * toast can be posted.
 */
package com.bravimex.weathergo;

import android.widget.Toast;

class SuccessToastRunnable implements Runnable {
    final DetailActivityMain.WeatherRefreshTask parent;

    SuccessToastRunnable(DetailActivityMain.WeatherRefreshTask task) {
        parent = task;
    }

    @Override
    public void run() {
        Toast.makeText(parent.activity, parent.activity.getString(R.string.toast_successed_tip), Toast.LENGTH_SHORT).show();
    }
}

/*
 * Receives the alarm broadcasts and hands each intent's action to a non-forced SmartNotifyTask
 * run.
 */
package com.bravimex.weathergo.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bravimex.weathergo.core.service.log.Logger;

/** 通知广播接收
 * @function TipsReceiver
 */
public class TipsReceiver extends BroadcastReceiver {
    private static final String TAG = TipsReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "nthpower[onReceive]action:" + intent.getAction());
        // 要在这里显示通知
        SmartNotifyTask smartNotification = new SmartNotifyTask(context);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        smartNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getAction());
    }
}

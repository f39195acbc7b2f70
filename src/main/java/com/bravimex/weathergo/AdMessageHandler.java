/*
 * Logs every message it receives and, only for message code 2, calls reportNoAd(false) on the held
 * activity; all other codes are logged and then dropped.
 */
package com.bravimex.weathergo;

import android.os.Handler;
import android.os.Message;

import com.bravimex.weathergo.core.service.log.Logger;

class AdMessageHandler extends Handler {
    final DetailActivityMain activity;

    AdMessageHandler(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.info("DetailActivityMain", "mAdHandler.handleMessage, msg:" + msg.what);
        switch (msg.what) {
            case 2:
                activity.reportNoAd(false);
                break;

            default:
                break;
        }
    }
}

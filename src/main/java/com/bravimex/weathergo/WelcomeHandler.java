/*
 * Message handler for the splash screen: codes 0 and 1 both launch the main screen, and any other
 * code is ignored.
 */
package com.bravimex.weathergo;

import android.os.Handler;
import android.os.Message;

import com.bravimex.weathergo.core.service.log.Logger;

class WelcomeHandler extends Handler {
    final DetailActivity activity;

    WelcomeHandler(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            // Both codes take the same path; the log text names only one of them.
            case 1: {
                Logger.log("WelcomeActivity", "mHandler, LOGO_MAIN_ACTIVITY_MSG.");
                activity.launchMain();
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Receives the result of the background version check and, unless the activity is paused, asks the
 * upgrade manager to show its dialog and logs what it returns.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.service.log.Logger;
import com.common.upgrade.core.CheckVersionBackgroundListener;

class UpgradeCheckListener implements CheckVersionBackgroundListener {
    final DetailActivityMain main;

    UpgradeCheckListener(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onSuccess(boolean b, long l) {
        if (!main.paused) {
            Logger.log("DetailActivityMain",
                    "onSuccess: b = " + b + "; l = " + l + "; ret = "
                            + main.upgradeManager.showBackgroundUpgradeDialog(main, l));
        }
    }

    @Override
    public void onFail(String s) {
        // Failures are only logged, without the message text.
        Logger.log("DetailActivityMain", "onFail");
    }
}

// Stand-in for the maker's upgrade library (com.common.upgrade.core), which can't be had: it asks no
// server and always answers "no new version".
package com.common.upgrade.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a newer version of the app and offers it.
 */
public class UpgradeManager {

    private UpgradeManager() {
    }

    /**
     * A manager for the app packageName, named appName in its dialogs.
     */
    public static UpgradeManager newInstance(Activity activity, String packageName, String appName) {
        return new UpgradeManager();
    }

    /**
     * The check the user asks for; there is no new version, so nothing is shown.
     */
    public void askForNewVersion() {
    }

    /**
     * The silent check: reports on the main thread that there is no new version.
     */
    public void checkVersionBackground(final CheckVersionBackgroundListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(false, 0L);
            }
        });
    }

    /**
     * Shows the upgrade dialog for versionCode when it is newer; with no new version it shows
     * nothing and returns false.
     */
    public boolean showBackgroundUpgradeDialog(Activity activity, long versionCode) {
        return false;
    }
}

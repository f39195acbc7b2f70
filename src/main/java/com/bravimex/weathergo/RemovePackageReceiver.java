/*
 * Kills the app's own process when a package-removed broadcast names this app's package.
 */
package com.bravimex.weathergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bravimex.weathergo.core.service.log.Logger;

public class RemovePackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("RemovePackageReceiver", "onReceive action=" + intent.getAction());
        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // For this action the data is a package: URI, and its scheme-specific part is the
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.debug("RemovePackageReceiver", "packageName=" + packageName);
            // Removal of any other package is only logged.
            if(context.getPackageName().equals(packageName)) {
                Logger.debug("RemovePackageReceiver", "weather has been removed -> killProcess");
                Process.killProcess(Process.myPid());
            }
        }
    }
}

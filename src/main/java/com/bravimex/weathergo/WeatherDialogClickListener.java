/*
 * Shows the share dialog, creating it on the first click and only refreshing its share info after
 * that, then tells the stats helper it was shown.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.stats.AppHelper;
import com.bravimex.weathergo.share.ShareDialog;

class WeatherDialogClickListener implements View.OnClickListener {
    final DetailActivityMain main;

    WeatherDialogClickListener(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        if (main.weatherDialog == null) {
            main.weatherDialog = new ShareDialog(main, main.buildShareInfo());
        } else {
            // Reusing the dialog keeps a single instance on the activity while still sharing
            // current data.
            main.weatherDialog.setShareInfo(main.buildShareInfo());
        }
        main.weatherDialog.show();
        AppHelper.getInstance(main).onShareDialogShown();
    }
}

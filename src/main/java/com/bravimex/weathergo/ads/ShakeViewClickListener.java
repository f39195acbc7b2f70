package com.bravimex.weathergo.ads;

import android.view.View;

import com.bravimex.weathergo.R;

class ShakeViewClickListener implements View.OnClickListener {
    final ShakeAnimationManager outer;

    ShakeViewClickListener(ShakeAnimationManager manager) {
        outer = manager;
    }

    @Override
    public void onClick(View view) {
        // Any tap on the container opens LuckAdActivity with the app name and the URL from
        // AdSettings.
        LuckAdActivity.start(outer.context, outer.context.getString(R.string.app_name), AdSettings.getLuckAdUrl(outer.context));
    }
}

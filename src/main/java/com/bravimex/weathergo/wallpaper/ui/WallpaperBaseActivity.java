/*
 * Base activity for the wallpaper theme list and detail screens that sets a light status bar right
 * after creation; subclasses may override applyStatusBarStyle to change that.
 */
package com.bravimex.weathergo.wallpaper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravimex.weathergo.settings.CommonUtils;

public class WallpaperBaseActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
    }

    protected void applyStatusBarStyle() {
        CommonUtils.setLightStatusBar(this, true);
    }
}

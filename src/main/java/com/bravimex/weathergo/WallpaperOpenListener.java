/*
 * Click handler that starts the wallpaper theme screen from the main detail activity and passes no
 * extras in the intent.
 */
package com.bravimex.weathergo;

import android.content.Intent;
import android.view.View;

import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeActivity;

class WallpaperOpenListener implements View.OnClickListener {
    final DetailActivityMain main;

    WallpaperOpenListener(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(main, WallpaperThemeActivity.class);
        main.startActivity(intent);
    }
}

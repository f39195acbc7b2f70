/*
 * Load callback for one show page: once a non-null bitmap arrives it replaces the placeholder in
 * the given ImageView and switches the scale to FIT_XY so the picture fills the view. A null
 * bitmap leaves the placeholder showing.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;

class ShowImageLoadListener extends WallpaperCallbackAdapter {
    final WallpaperShowAdapter adapter;
    final ImageView image;

    ShowImageLoadListener(WallpaperShowAdapter adapter, ImageView image) {
        this.adapter = adapter;
        this.image = image;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, WallpaperImageData data) {
        if (bitmap != null) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(bitmap);
        }
    }
}

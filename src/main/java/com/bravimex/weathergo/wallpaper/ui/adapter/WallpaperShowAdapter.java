/*
 * Pager adapter for the full-screen show screen, one page per prebuilt ImageView whose tag carries
 * its WallpaperImageData. Built-in images (id 0) are set at once from the detail activity's
 * default drawables; others show a preload placeholder while WallpaperImageLoader fetches them,
 * and ShowImageLoadListener swaps in the bitmap. Every page gets a ShowClickListener, which
 * finishes the hosting show activity on a tap.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperImageLoader;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeDetailActivity;

import java.util.List;

public class WallpaperShowAdapter extends PagerAdapter {
    /**
     * Package-private so ShowClickListener can reach the hosting activity.
     */
    Context context;
    private List<ImageView> images;

    public WallpaperShowAdapter(Context context, List<ImageView> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-instantiate pages after notifyDataSetChanged, which
        // loads their images again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = images.get(position);
        // Each ImageView must carry a non-null WallpaperImageData tag; the cast and getId fail
        // otherwise.
        WallpaperImageData data = (WallpaperImageData) image.getTag();
        // Id 0 uses a built-in drawable picked by order, so order must be a valid index into
        // defaultImages.
        if (data.getId() == 0) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(WallpaperThemeDetailActivity.defaultImages[data.getOrder()]);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.drawable.wallpaper_detail_preload_img);
            WallpaperImageLoader loader = WallpaperImageLoader.getInstance(context);
            loader.loadImage(data, new ShowImageLoadListener(this, image));
        }
        image.setOnClickListener(new ShowClickListener(this));
        container.addView(image);
        return image;
    }
}

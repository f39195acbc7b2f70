/*
 * Pager adapter for a theme's detail pages: it shows prebuilt page views, and items is a parallel
 * list of image descriptors read at the same position. Instantiating a page binds its image: items
 * with id 0 get a click handler at once, others are sent to WallpaperImageLoader and receive their
 * bitmap and click handler in DetailImageLoadListener. Either click ends in openTheme, which
 * starts the show activity for a result.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperImageLoader;
import com.bravimex.weathergo.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeShowActivity;

import java.util.List;

public class WallpaperDetailAdapter extends PagerAdapter {
    private Context context;
    private List<WallpaperImageData> items;
    private List<View> views;

    public WallpaperDetailAdapter(Context context, List<View> views, List<WallpaperImageData> items) {
        this.context = context;
        this.views = views;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The page count follows views, so items needs at least as many entries as views or
        // bindImage indexes past its end.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        DetailViewHolder holder = null;
        // Each page view keeps its DetailViewHolder in the tag, so findViewById runs only the
        // first time that view is instantiated.
        if (view.getTag() == null) {
            holder = new DetailViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.wallpaper_detail_img);
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }
        bindImage(holder, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, so images are bound again.
        return POSITION_NONE;
    }

    private void bindImage(DetailViewHolder holder, int position) {
        WallpaperImageData item = items.get(position);
        if (holder == null || item == null)
            return;
        // Id 0 needs no loading and gets its click handler right away; loaded items get theirs
        // only when the bitmap arrives.
        if (item.getId() != 0) {
            holder.image.setAdjustViewBounds(false);
            WallpaperImageLoader loader = WallpaperImageLoader.getInstance(context);
            loader.loadImage(item, new DetailImageLoadListener(holder));
        } else {
            holder.image.setAdjustViewBounds(true);
            holder.image.setOnClickListener(new DetailClickListener(this, item));
        }
    }

    final void openTheme(WallpaperImageData item) {
        if (context == null)
            return;
        // The whole item list goes to WallpaperThemeDataCache and the item's order becomes the
        // position extra. The context must be an Activity for the cast below.
        WallpaperThemeDataCache.getInstance(context).setImageDataList(items);
        Intent intent = new Intent();
        intent.putExtra("position", item.getOrder());
        intent.setClass(context, WallpaperThemeShowActivity.class);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, 102);
    }

    static class DetailViewHolder {
        ImageView image;
    }

    class DetailImageLoadListener extends WallpaperCallbackAdapter {
        final WallpaperDetailAdapter adapter = WallpaperDetailAdapter.this;
        DetailViewHolder holder;

        DetailImageLoadListener(DetailViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, WallpaperImageData data) {
            Logger.log("WallpaperDetailAdapter", "[onImageLoad]");
            // A null bitmap or holder leaves the page with neither image nor click handler.
            if (bitmap == null || holder == null)
                return;
            holder.image.setAdjustViewBounds(true);
            holder.image.setImageBitmap(bitmap);
            holder.image.setOnClickListener(new DetailImageClickListener(this, data));
        }
    }

}

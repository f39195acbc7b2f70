/*
 * Feeds a two-column RecyclerView with one cell per theme. Creating a holder inflates the cell and
 * fixes its height, which also computes the cell size that later image requests use. Binding
 * resets the recycled holder, then either draws the built-in default theme directly or asks
 * WallpaperImageLoader for the theme's preview; GridImageLoadListener applies the bitmap, title,
 * select icon and click handler only if the holder still shows that position. Clicks from both
 * paths go through startDetail to the detail activity.
 */
package com.bravimex.weathergo.wallpaper.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.ImageType;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperImageLoader;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.callback.WallpaperCallbackAdapter;
import com.bravimex.weathergo.wallpaper.ui.WallpaperThemeDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.GridViewHolder> {
    /**
     * Cell size in pixels; -1 until computeItemHeight first runs, which happens when the first
     * holder is inflated and so before any buildItem call.
     */
    private int cellHeight;
    private int cellWidth;
    private Context context;
    private Map<Integer, WallpaperImageData> itemCache;
    private Resources resources;
    private List<WallpaperThemeData> themes;

    public WallpaperGridAdapter(Context context, List<WallpaperThemeData> themes) {
        cellHeight = -1;
        cellWidth = -1;
        this.context = context;
        resources = context.getResources();
        this.themes = themes;
        // Item ids are the theme ids, so stable ids hold only while theme ids are unique within
        // the list.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        bindGridViewHolder(holder, position);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public void bindGridViewHolder(GridViewHolder holder, int position) {
        WallpaperThemeData data = themes.get(position);
        // Holders are recycled, so the previous cell's bitmap, icons and click handler are cleared
        // before the new content or the asynchronous load arrives.
        resetViewHolder(holder);
        if (data.getThemeId() == 0) {
            bindDefaultItem(data, holder);
        } else {
            // The position is stored as the descriptor's order; the load callback compares it with
            // the holder's adapter position and uses it to find the theme again.
            WallpaperImageData item = buildItem(data, position);
            WallpaperImageLoader loader = WallpaperImageLoader.getInstance(context);
            loader.loadImage(item, new GridImageLoadListener(holder));
        }
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        WallpaperThemeData data = themes.get(position);
        return data.getThemeId();
    }

    private GridViewHolder inflateViewHolder(ViewGroup parent) {
        GridViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_grid_item, parent, false);
        // Full width; the height is fixed to the computed cell height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, computeItemHeight());
        view.setLayoutParams(params);
        holder = new GridViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.wallpaper_grid_img);
        holder.title = (TextView) view.findViewById(R.id.wallpaper_theme_name);
        holder.lockIcon = (ImageView) view.findViewById(R.id.wallpaper_lock);
        holder.selectIcon = (ImageView) view.findViewById(R.id.wallpaper_select);
        return holder;
    }

    /**
     * Returns the itemCache entry for the theme id if present; otherwise builds a fresh
     * IndicateImage descriptor sized to the grid cell, pointing at the theme's folder and preview
     * file, with no download recorded.
     */
    private WallpaperImageData buildItem(WallpaperThemeData data, int order) {
        if (itemCache == null) {
            itemCache = new HashMap<>();
        }
        WallpaperImageData imageData = itemCache.get(data.getThemeId());
        if (imageData == null) {
            imageData = new WallpaperImageData();
            imageData.setId(data.getThemeId());
            imageData.setOrder(order);
            imageData.setImageType(ImageType.IndicateImage);
            imageData.setWidth(cellWidth);
            imageData.setHeight(cellHeight);
            imageData.setFolder(data.getFolder());
            imageData.setName(data.getName());
            imageData.setFileName(data.getPreviewPath());
            imageData.setDownloadSize(0L);
            imageData.setDownloaded(false);
        }
        return imageData;
    }

    private int computeItemHeight() {
        // With a 1080 px wide screen, 16 px padding and 8 px item space, the width is (1080 - 32 -
        // 8) / 2 = 520 and the height (int)(1.7777778 * 520) = 924. The size is computed once and
        // reused for later holders.
        if (cellHeight <= 0) {
            // Two columns across the screen; each cell has a 16:9 aspect ratio.
            cellWidth = (int) ((resources.getDisplayMetrics().widthPixels
                    - resources.getDimension(R.dimen.wallpaper_grid_layout_padding) * 2.0f
                    - 1.0f * resources.getDimension(R.dimen.wallpaper_grid_item_space)) / 2.0f);
            cellHeight = (int) (1.7777778f * cellWidth);
        }
        return cellHeight;
    }

    /**
     * Applies title and selection state to a cell whose preview has loaded; a null theme leaves
     * the cell as reset.
     */
    private void bindItem(WallpaperThemeData data, GridViewHolder holder) {
        if (data == null) {
            return;
        }

        bindTitle(data, holder);
        // A status of 8 marks the selected theme and shows the select icon.
        switch (data.getStatus()) {
            case 8:
                bindSelected(data, holder);
                return;
            default:
                bindUnselected(data, holder);
                return;
        }
    }

    /**
     * The default theme shows a drawable as background instead of a loaded bitmap, uses the
     * localized default label as title, never shows the lock icon and shows the select icon only
     * for status 8. Its click passes that label and id 0 on to startDetail.
     */
    private void bindDefaultItem(WallpaperThemeData data, GridViewHolder holder) {
        if (data == null || holder == null)
            return;
        int resId = R.drawable.wallpaper_default_theme;
        holder.image.setBackgroundResource(resId);
        holder.title.setVisibility(View.VISIBLE);
        String title = context.getString(R.string.wallpaper_default);
        holder.title.setText(title);
        holder.lockIcon.setVisibility(View.GONE);
        if (data.getStatus() == 8) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.image.setOnClickListener(new DefaultThemeClickListener(this, title, data));
    }

    /**
     * True only when the holder's current adapter position equals the order stored in the
     * descriptor; a holder recycled to another row, or no longer bound (position -1), fails the
     * test.
     */
    private boolean isBoundTo(WallpaperImageData data, GridViewHolder holder) {
        if (data == null || holder == null) {
            return false;
        }
        if (holder.getAdapterPosition() == data.getOrder()) {
            return true;
        }
        return false;
    }

    private void resetViewHolder(GridViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.image.setColorFilter(null);
        holder.image.setImageBitmap(null);
        // The default theme's artwork is a background, so the layout's grey is put back.
        holder.image.setBackgroundColor(0xFFE0E0E0);
        holder.title.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.selectIcon.setVisibility(View.GONE);
        holder.image.setOnClickListener(null);
    }

    /**
     * Both state setters clear the color filter and hide the lock icon; they differ only in the
     * select icon's visibility.
     */
    private void bindSelected(WallpaperThemeData data, GridViewHolder holder) {
        if (data != null && holder != null) {
            holder.image.setColorFilter(null);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindUnselected(WallpaperThemeData data, GridViewHolder holder) {
        if (data != null && holder != null) {
            holder.image.setColorFilter(null);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    private void bindTitle(WallpaperThemeData data, GridViewHolder holder) {
        if (data != null && holder != null) {
            holder.title.setVisibility(View.VISIBLE);
            String title = getThemeName(data.getThemeId());
            holder.title.setText(title);
        }
    }

    private String getThemeName(int id) {
        return context.getString(R.string.wallpaper_theme_name, String.valueOf(id));
    }

    /**
     * Starts WallpaperThemeDetailActivity with the title and theme id as extras, calling
     * startActivity on the stored context with no result requested.
     */
    void startDetail(String title, int id) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.setClass(context, WallpaperThemeDetailActivity.class);
        context.startActivity(intent);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView lockIcon;
        ImageView selectIcon;
        TextView title;

        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Bound to one holder per load request; since the load may finish after that holder has been
     * recycled, the callback checks isBoundTo before touching any view.
     */
    private class GridImageLoadListener extends WallpaperCallbackAdapter {
        GridViewHolder holder;

        GridImageLoadListener(GridViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, WallpaperImageData data) {
            if (bitmap == null) {
                Logger.log("WallpaperGridAdapter", "[onImageLoad] : bitmap is null");
                return;
            } else if (data == null) {
                Logger.log("WallpaperGridAdapter", "[onImageLoad] : data is null");
                return;
            } else if (isBoundTo(data, holder)) {
                holder.image.setImageBitmap(bitmap);
                // The descriptor's order leads back to the theme; a click handler is added only
                // when the theme has at least one image, so empty themes cannot be opened from
                // here.
                WallpaperThemeData theme = themes.get(data.getOrder());
                if (theme != null && theme.getImages() != null && theme.getImages().size() > 0) {
                    holder.image.setOnClickListener(new GridItemClickListener(data));
                }

                // Title and select state are applied only now, after the bitmap, so a cell shows
                // its label together with its preview.
                bindItem(theme, holder);
            } else {
                Logger.log("WallpaperGridAdapter", "[onImageLoad] : image is not show");
            }
        }
    }

    /**
     * Opens the detail screen for a loaded theme, naming it with getThemeName like the cell title;
     * nothing happens without a context or item.
     */
    private class GridItemClickListener implements View.OnClickListener {
        WallpaperImageData item;

        GridItemClickListener(WallpaperImageData item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (!(context == null || item == null)) {
                startDetail(getThemeName(item.getId()), item.getId());
            }
        }
    }
}

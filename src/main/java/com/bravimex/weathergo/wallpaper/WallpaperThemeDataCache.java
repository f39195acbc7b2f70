/*
 * Process-wide cache of wallpaper themes and their items. requestThemes asks WallpaperDbManager
 * for the theme list, and WallpaperThemeDataCallback fills themes, themesById and the current
 * theme id. addTheme, updateTheme and updateStatus then edit those collections under this object's
 * lock, while the getters read them without it. Items for a theme are parsed on first use and kept
 * per theme id. An image data list is also held for callers.
 */
package com.bravimex.weathergo.wallpaper;

import android.content.Context;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.dao.WallpaperDbManager;
import com.bravimex.weathergo.wallpaper.util.WallpaperTypeParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperThemeDataCache {

    private List<WallpaperImageData> imageDataList;
    /**
     * Null until a theme list arrives or a theme is added; the callback replaces the whole list.
     */
    List<WallpaperThemeData>         themes  = null;
    /**
     * -1 means there is no current theme, and getCurrentTheme then returns null.
     */
    int                              currentThemeId = -1;
    /**
     * Theme id to that theme's item map; only non-empty maps are stored.
     */
    private Map<Integer, Map<String, WallpaperItemInfo>> itemCache;
    /**
     * Package-private so WallpaperThemeDataCallback can fill it. It holds the last theme put for
     * each id.
     */
    Map<Integer, WallpaperThemeData> themesById;
    private Context                                      context;
    private static WallpaperThemeDataCache               instance = null;

    private WallpaperThemeDataCache(Context context) {
        // Application context, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        themesById = new HashMap<Integer, WallpaperThemeData>();
        itemCache = new HashMap<Integer, Map<String,WallpaperItemInfo>>();
    }

    /**
     * Synchronized on the class; the context matters only on the first call.
     */
    public static synchronized WallpaperThemeDataCache getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperThemeDataCache(context);
        }
        return instance;
    }

    public void requestThemes() {
        // Results are applied by the callback, not returned here.
        WallpaperDbManager.getInstance(context).getThemes(new WallpaperThemeDataCallback(this));
    }

    public List<WallpaperThemeData> getThemes() {
        return themes;
    }

    public WallpaperThemeData getThemeById(int themeId) {
        return themesById.get(themeId);
    }

    /**
     * Appends even when the id is already listed, so themes can hold two entries for one id while
     * themesById keeps only the newer one.
     */
    public synchronized void addTheme(WallpaperThemeData data) {
        if (data != null) {
            if (themes == null) {
                themes = new ArrayList<WallpaperThemeData>();
            }
            themes.add(data);
            themesById.put(data.getThemeId(), data);
        }
    }

    /**
     * Updates the stored object in place, so every reference to it sees the change. An id not yet
     * known is logged and not added.
     */
    public synchronized void updateTheme(WallpaperThemeData data) {
        if (data != null) {
            WallpaperThemeData oldData = themesById.get(data.getThemeId());
            if (oldData != null) {
                copyThemeFields(oldData, data);
            } else {
                Logger.log("WallpaperThemeDataCache", "[updateWallpaperThemeData] : no old wallpaperThemeData");
            }
        }
    }

    /**
     * Ids that are not in themesById are ignored.
     */
    public synchronized void updateStatus(int themeId, int status) {
        WallpaperThemeData data = themesById.get(themeId);
        if (data != null) {
            data.setStatus(status);
        }
    }

    /**
     * themeId, status, zipSize and zipDownloadSize are not copied.
     */
    private void copyThemeFields(WallpaperThemeData dst,WallpaperThemeData src) {
        if (dst != null && src != null) {
            dst.setName(src.getName());
            dst.setFolder(src.getFolder());
            dst.setPreviewPath(src.getPreviewPath());
            dst.setImages(src.getImages());
            dst.setFileName(src.getFileName());
            dst.setVersion(src.getVersion());
        }
    }

    /**
     * The theme is not checked against themesById; if it is absent, getCurrentTheme returns null.
     */
    public void setCurrentTheme(WallpaperThemeData data) {
        if (data != null) {
            currentThemeId = data.getThemeId();
        }
    }

    public WallpaperThemeData getCurrentTheme() {
        if (currentThemeId != -1) {
            return themesById.get(currentThemeId);
        }
        return null;
    }

    /**
     * Null or empty maps are not cached, so loadItems parses that theme again next time.
     */
    public void cacheItems(WallpaperThemeData theme,
            Map<String, WallpaperItemInfo> itemMap) {
        if (theme != null && itemMap != null && itemMap.size() > 0) {
            itemCache.put(theme.getThemeId(), itemMap);
        }
    }

    /**
     * The context argument is only null-checked; parsing uses the cache's application context. A
     * parse that yields nothing returns null and is tried again on the next call.
     */
    public Map<String, WallpaperItemInfo> loadItems(Context context, WallpaperThemeData theme) {
        if (context == null || theme == null) {
            return null;
        }
        Map<String, WallpaperItemInfo> itemMap = itemCache.get(theme.getThemeId());
        if (itemMap != null && itemMap.size() > 0) {
            return itemMap;
        } else {
            // Not cached yet: parse the theme's items and remember them
            itemMap = WallpaperTypeParseUtils.loadWallpaperTypes(this.context, theme);
            if (itemMap != null && itemMap.size() > 0) {
                cacheItems(theme, itemMap);
                return itemMap;
            }
        }
        return null;
    }

    /**
     * Stored by reference; callers share the list.
     */
    public void setImageDataList(List<WallpaperImageData> imageDataList) {
        this.imageDataList = imageDataList;
    }

    public List<WallpaperImageData> getImageDataList() {
        return imageDataList;
    }

}

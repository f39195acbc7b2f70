/*
 * Keeps decoded bitmaps in a memory cache sized to an eighth of the app's memory class, with
 * BitmapSizer measuring each entry in bytes.
 */
package com.bravimex.weathergo.wallpaper.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class BitmapMemoryCache {

    /**
     * Static, so each constructed instance replaces the cache that every instance uses.
     */
    private static LruCache<String, Bitmap> cache;

    public BitmapMemoryCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass(); // MB
        // Example: a memory class of 64 MB gives 64*1024*1024/8 = 8,388,608 bytes.
        int size = (memClass * 1024 * 1024) / 8;
        cache = new BitmapSizer(this, size);
    }

    public Bitmap getBitmap(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        synchronized (cache) {
            Bitmap bitmap = cache.get(key);
            if (bitmap != null) {
                // Removing and re-adding a hit moves it to the most recently used end.
                cache.remove(key);
                cache.put(key, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (cache) {
                cache.put(key, bitmap);
            }
        }
    }


    public void clear() {
        cache.evictAll();
    }
}

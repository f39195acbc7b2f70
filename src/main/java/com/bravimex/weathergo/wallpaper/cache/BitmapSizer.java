/*
 * An LruCache that weighs each bitmap by its pixel bytes, matching the byte budget that
 * BitmapMemoryCache passes in.
 */
package com.bravimex.weathergo.wallpaper.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapSizer extends LruCache<String, Bitmap> {

    final BitmapMemoryCache owner;

    BitmapSizer(BitmapMemoryCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return sizeOfBitmap(key, bitmap);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        // Example: 4,320 row bytes times 1,920 rows gives 8,294,400.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}

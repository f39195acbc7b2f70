/*
 * Decodes a wallpaper file in two passes: the first reads only the image bounds, computeSampleSize
 * then picks a power-of-two reduction for the target size, and the second pass decodes the pixels
 * at that reduction.
 */
package com.bravimex.weathergo.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.bravimex.weathergo.wallpaper.WallpaperImageData;

import java.io.File;

/**
 * Decodes wallpaper image files at about the size they are shown.
 */
public class WallpaperGraphicsUtils {

    /**
     * Decodes the file subsampled to the data's width and height; a size of 0 means the screen
     * size. Gives null when the file is missing or cannot be decoded.
     */
    public static Bitmap getThumbnailBitmap(Context context, String filePath, WallpaperImageData data) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // With inJustDecodeBounds no pixels are allocated; a file that is not a decodable image
        // leaves the bounds at -1 and is rejected here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int reqWidth = data != null ? data.getWidth() : 0;
        int reqHeight = data != null ? data.getHeight() : 0;
        if (reqWidth <= 0 || reqHeight <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            reqWidth = metrics.widthPixels;
            reqHeight = metrics.heightPixels;
        }

        // E.g. a 4000x3000 file for a 1080x1920 target gets sample size 1, since halving the
        // height to 1500 would drop below 1920.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Largest power of two that keeps both sides at least the requested size.
     */
    private static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Integer division; e.g. 4000x4000 for a 1000x1000 target doubles to 2 (2000x2000) and 4
        // (1000x1000), then stops because 500 is too small, giving 4. The result is never below 1.
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

}

/*
 * Builds a map from image type to WallpaperItemInfo for one theme directory: the file list is
 * sorted, non-image and temporary entries are dropped, each remaining file name is cut down to its
 * type, and files of the same type are counted under one entry.
 */
package com.bravimex.weathergo.wallpaper.util;

import android.content.Context;

import com.bravimex.weathergo.wallpaper.WallpaperItemInfo;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sorts the images of an installed theme into types by their file names.
 */
public class WallpaperTypeParseUtils {

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp"};

    /**
     * Reads the images in files/wallpaper/<name>, skipping unfinished "temp_" files. The type of
     * an image is its name before the last "_" (the whole name without one), e.g. "12_1.jpg" and
     * "12_2.jpg" give one item "12" with count 2 and item id 12; a type that is not a number gets
     * item id -1. Items keep the order their type is first met in, by file name. Gives null when
     * the theme has no directory.
     */
    public static Map<String, WallpaperItemInfo> loadWallpaperTypes(Context context, WallpaperThemeData theme) {
        if (context == null || theme == null || theme.getName() == null) {
            return null;
        }
        File themeDir = new File(new File(context.getFilesDir(), "wallpaper"), theme.getName());
        String[] fileNames = themeDir.list();
        if (fileNames == null) {
            return null;
        }
        // File.list gives no fixed order; sorting is by string, so "10_1.jpg" comes before
        // "2_1.jpg" and type 10 gets the lower sort index.
        Arrays.sort(fileNames);

        Map<String, WallpaperItemInfo> items = new LinkedHashMap<String, WallpaperItemInfo>();
        for (String fileName : fileNames) {
            if (fileName.startsWith("temp_") || !isImage(fileName)
                    || !new File(themeDir, fileName).isFile()) {
                continue;
            }
            String type = parseType(fileName);
            WallpaperItemInfo info = items.get(type);
            if (info == null) {
                info = new WallpaperItemInfo();
                info.setLabel(type);
                info.setItemId(parseItemId(type));
                // Taken before put, so the first type gets 0, the next 1, and so on.
                info.setSortIndex(items.size());
                items.put(type, info);
            }
            info.setCount(info.getCount() + 1);
        }
        return items;
    }

    private static boolean isImage(String fileName) {
        // Locale.US keeps the case folding the same whatever the device locale.
        String lower = fileName.toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static String parseType(String fileName) {
        // isImage has already required a dotted suffix, so lastIndexOf('.') is never -1 here.
        String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
        int index = baseName.lastIndexOf('_');
        // Index 0 is excluded, so "_1.jpg" keeps "_1" as its type; "a_b_3.png" gives "a_b".
        return index > 0 ? baseName.substring(0, index) : baseName;
    }

    private static int parseItemId(String type) {
        try {
            // Leading zeros are accepted, so type "007" gets item id 7 while its label stays
            // "007".
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}

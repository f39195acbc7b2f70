/*
 * Maps wallpaper images and theme downloads to files under filesDir/wallpaper/<theme name>/ and
 * decodes stored images. An image is written to a temp_ file from getTempWallpaperFile, then given
 * its final name by renameTempWallpaperFile. getWallpaperBitmap looks only at the final name, so
 * an image that has not yet been renamed is not found.
 */
package com.bravimex.weathergo.wallpaper.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.wallpaper.WallpaperImageData;
import com.bravimex.weathergo.wallpaper.WallpaperThemeData;
import com.bravimex.weathergo.wallpaper.util.WallpaperGraphicsUtils;

import java.io.File;

public class ImageFileCache {

    /**
     * 获取壁纸临时文件
     */
    public File getTempWallpaperFile(Context context, WallpaperImageData wallpaper) {
        // A null context or wallpaper gives a null file. The theme directory is created here,
        // before the caller writes to the file.
        File tempFile = null;
        if (context != null && wallpaper != null) {
            Logger.log("ImageFileCache", "[getWallpaperFileOutputStream] themeName = "+wallpaper.getName()+" fileName = "+wallpaper.getFileName());
            String rootPath   = context.getFilesDir().getAbsolutePath();
            File wallpaperDir = new File(rootPath, "wallpaper");

            File themeDir     = new File(wallpaperDir, wallpaper.getName());
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }

            // Example: theme autumn and file leaf.jpg give files/wallpaper/autumn/temp_leaf.jpg.
            tempFile = new File(themeDir, ("temp_" + wallpaper.getFileName()));
        }
        return tempFile;
    }

    /**
     * 重命名临时壁纸文件
     */
    public void renameTempWallpaperFile(Context context, File tempFile, WallpaperImageData wallpaper) {
        if (context != null && tempFile != null && wallpaper != null) {
            Logger.log("ImageFileCache", "[renameTempWallpaperFile] : themeName = "+wallpaper.getName()+" imageName = "+wallpaper.getFileName());
            String rootPath   = context.getFilesDir().getAbsolutePath();
            File wallpaperDir = new File(rootPath, "wallpaper");

            File themeDir     = new File(wallpaperDir, wallpaper.getName());
            // Does not create the directory; it relies on getTempWallpaperFile having made it.
            File newFile      = new File(themeDir, wallpaper.getFileName());
            // The result is only logged; if the rename fails, the temp file stays and the final
            // name does not exist.
            boolean ret = tempFile.renameTo(newFile);
            Logger.log("ImageFileCache", "[renameTempWallpaperFile] : ret = "+ret);
        }
    }

    /**
     * 获取下载文件
     */
    public File getDownloadFile(Context context, WallpaperThemeData theme) {
        File downloadFile = null;
        if (context != null && theme != null) {
            Logger.log("ImageFileCache", "[getTempWallpaperPackageDownloadFile] themeName = "+theme.getName()+" fileName = "+theme.getFileName());
            String rootPath = context.getFilesDir().getAbsolutePath();
            File wallpaperDir = new File(rootPath, "wallpaper");

            File themeDir     = new File(wallpaperDir, theme.getName());
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }

            // Sits in the same theme directory as the images, named by the theme's file name with
            // no temp_ prefix.
            downloadFile = new File(themeDir, theme.getFileName());
        }
        return downloadFile;
    }

    /**
     * 获取壁纸图片
     */
    public Bitmap getWallpaperBitmap(Context context, WallpaperImageData wallpaper) {
        if (context != null && wallpaper != null) {
            String rootPath   = context.getFilesDir().getAbsolutePath();
            File wallpaperDir = new File(rootPath, "wallpaper");

            File themeDir     = new File(wallpaperDir, wallpaper.getName());

            File imageFile = new File(themeDir, wallpaper.getFileName());
            // Returns null when either argument is null or the file is missing; otherwise decoding
            // is left to WallpaperGraphicsUtils.
            if (imageFile.exists()) {
                return WallpaperGraphicsUtils.getThumbnailBitmap(context, imageFile.getAbsolutePath(), wallpaper);
            }
        }

        return null;
    }

}

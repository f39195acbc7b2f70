/*
 * Mutable record of one wallpaper theme: id, name, preview path, image list, zip file name,
 * version, status, zip sizes and folder, each with a getter and setter. WallpaperThemeDataCache
 * indexes themes by themeId and picks the current theme from the status. WallpaperPaths.themePath
 * joins folder, name and fileName into a path.
 */
package com.bravimex.weathergo.wallpaper;

import java.util.List;

public class WallpaperThemeData {

        /**
         * Key in the cache's themesById map; a later theme with the same id replaces the earlier
         * map entry.
         */
        private int       themeId;
        private String    name;
        private String    previewPath;
        /**
         * Stored and returned as the same list object, so changes made through getImages show in
         * the theme.
         */
        private List<String>    images;
        private String    fileName;
        private int       version;
        private int       status;
        /**
         * Size fields change only through these setters; an update from the cache leaves them
         * untouched.
         */
        private long      zipSize;
        private long      zipDownloadSize;
        private String    folder;

        public int getThemeId() {
            return themeId;
        }

        public void setThemeId(int themeId) {
            this.themeId = themeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPreviewPath() {
            return previewPath;
        }

        public void setPreviewPath(String preViewPath) {
            this.previewPath = preViewPath;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * When the theme list loads, a theme with status 8 becomes the current theme.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getZipSize() {
            return zipSize;
        }

        public void setZipSize(long zipSize) {
            this.zipSize = zipSize;
        }

        public long getZipDownloadSize() {
            return zipDownloadSize;
        }

        public void setZipDownloadSize(long zipDownloadSize) {
            this.zipDownloadSize = zipDownloadSize;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }
}

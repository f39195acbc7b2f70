package com.bravimex.weathergo.wallpaper;

import java.util.List;

/**
 * Mutable theme record. WallpaperThemeDataCache indexes it by themeId, and WallpaperPaths builds
 * folder/name/fileName from it.
 */
public class WallpaperThemeData {

        private int       themeId;
        private String    name;
        private String    previewPath;
        /**
         * The list is stored and returned as given, so callers share it with this record.
         */
        private List<String>    images;
        private String    fileName;
        private int       status;
        private int       sortOrder;
        private long      startTime;
        private long      endTime;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * When the theme list loads, a theme with sortOrder 8 becomes the current theme.
         */
        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }
}

/*
 * Mutable holder for one wallpaper image: its id, order, kind, pixel size, download progress, and
 * the folder, name and file name. WallpaperImageLoader joins name and file name into its cache
 * key, and WallpaperPaths joins all three into a path. The image type, download size, total size
 * and downloaded flag have setters but no getters in this class.
 */
package com.bravimex.weathergo.wallpaper;

public class WallpaperImageData {

    private int id;
    private String fileName;
    private ImageType imageType;

    private int order;

    private boolean downloaded;

    /**
     * First path segment, used only by WallpaperPaths; the loader's key leaves it out.
     */
    private String folder;
    /**
     * Together with fileName, this forms the loader's key "name/fileName", so it must be set
     * before loading.
     */
    private String name;
    private long totalSize;
    private long downloadSize;

    /**
     * Pixel dimensions, stored as given with no range check.
     */
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

}

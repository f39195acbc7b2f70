/*
 * Plain holder for one wallpaper item: an id, a sort index, a count and a label, each with a
 * getter and setter. WallpaperThemeDataCache keeps maps of these from string keys, one map per
 * theme id, and nothing here checks their values.
 */
package com.bravimex.weathergo.wallpaper;

public class WallpaperItemInfo {

    private int                                                    itemId;
    private int                                                    sortIndex;
    private int                                                    count;
    private String                                                 label;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

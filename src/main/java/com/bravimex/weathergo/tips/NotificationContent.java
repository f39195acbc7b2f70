/*
 * Mutable holder for what NotificationHelper needs to post one notification: title and text
 * strings, icon resources, the city to open and a stackable flag. Fields start at Java defaults,
 * except stackable, which is set to false explicitly. A titleResId of 0 makes postNotification use
 * the title string instead.
 */
package com.bravimex.weathergo.tips;

public class NotificationContent {
    private int titleResId;
    private int textResId;

    private String title;
    private String text;

    private int iconBackground;
    private int smallIcon;

    /**
     * Passed to DetailActivity as notification_city_id when the notification is tapped.
     */
    private String cityId;
    private boolean stackable;

    public NotificationContent() {
        this.stackable = false;
    }

    public int getIconBackground() {
        return iconBackground;
    }

    public void setIconBackground(int iconBackground) {
        this.iconBackground = iconBackground;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isStackable() {
        return stackable;
    }

    public void setStackable(boolean stackable) {
        this.stackable = stackable;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}

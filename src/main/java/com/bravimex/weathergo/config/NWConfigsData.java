/*
 * Plain holder with getters only: each returns the element object as it is, so a caller reads a
 * value only after checking that element for null.
 */
package com.bravimex.weathergo.config;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.StringElement;

/**
 * The app's remote network config. The config library fills each element field from the entry of
 * the same name; an element the config lacks stays null.
 */
public class NWConfigsData {
    private BooleanElement isShowAds;
    private BooleanElement isShowACLink;
    /**
     * Hours between smart forecast notifications.
     */
    private IntElement notificationDur;
    private StringElement luckAdUrl;
    private StringElement luckAdText;

    public BooleanElement getIsShowAds() {
        return isShowAds;
    }

    public BooleanElement getIsShowACLink() {
        return isShowACLink;
    }

    /**
     * The interval that AppConfig.getLong reads is in milliseconds, so these hours have to be
     * converted before they are stored through NotificationConfig, e.g. 3 hours is 10800000 ms.
     */
    public IntElement getNotificationDur() {
        return notificationDur;
    }

    public StringElement getLuckAdUrl() {
        return luckAdUrl;
    }

    public StringElement getLuckAdText() {
        return luckAdText;
    }
}

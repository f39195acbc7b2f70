/*
 * Reads the platform's ANDROID_ID from secure settings through the context's content resolver, and
 * returns it as a string.
 */
package com.bravimex.weathergo.core.service.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity for the client uuid. ANDROID_ID needs no permission; an empty string stands in
 * when the system has none.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

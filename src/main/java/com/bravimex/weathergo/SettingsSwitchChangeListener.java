/*
 * Saves a switch preference's new state under its own key in the activity's shared preferences,
 * then reacts by key. The notification switch sends an update broadcast, and the auto-update
 * switch restarts auto update through CommonUtils with a null city.
 */
package com.bravimex.weathergo;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.bravimex.weathergo.preference.CustomSwitchPreference;
import com.bravimex.weathergo.settings.CommonUtils;

class SettingsSwitchChangeListener implements CustomSwitchPreference.SwitchChangeListener {
    final SettingsActivity activity;

    SettingsSwitchChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreferenceChanged(Preference preference, boolean isOn) {
        if (preference == null)
            return;

        SharedPreferences.Editor editor = activity.getPreferenceManager().getSharedPreferences().edit();
        String key = preference.getKey();
        editor.putBoolean(key, isOn);
        // commit writes at once, so the value is saved before the follow-up calls below run.
        editor.commit();
        if ("settings_notification".equals(key)) {
            activity.sendUpdateBroadcast();
        } else if ("settings_auto_update".equals(key)) {
            CommonUtils.startAutoUpdateWithCity(activity.getApplicationContext(), null);
        } else if ("settings_tips".equals(key)) {
        }
    }
}

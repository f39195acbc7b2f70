/*
 * Preference click listener that always returns false, so the click is not reported as handled and
 * the preference's default handling goes on.
 */
package com.bravimex.weathergo;

import android.preference.Preference;

class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    SettingsPreferenceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (activity.temperaturePref == preference) {
        }
        return false;
    }
}

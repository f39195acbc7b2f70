/*
 * A SwitchPreference subclass that adds only a nested listener type and the framework's two
 * constructors; all switching behaviour is inherited.
 */
package com.bravimex.weathergo.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch preference, usable wherever a SwitchPreference is expected.
 */
public class CustomSwitchPreference extends SwitchPreference {

    /**
     * Told the preference and its new state when the switch is flipped.
     */
    public interface SwitchChangeListener {
        void onPreferenceChanged(Preference preference, boolean isOn);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    /**
     * Used when the preference is inflated from preference XML, so the attributes set there reach
     * SwitchPreference.
     */
    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

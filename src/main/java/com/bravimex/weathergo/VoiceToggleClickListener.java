/*
 * Handles clicks on a weather card's voice button. The button's selected state picks the new
 * setting, which is written to the pager adapter for the current page and to the stored preference
 * through TemperatureFormatter. applyWeatherInfo then redraws the card from the cityInfo captured
 * at construction.
 */
package com.bravimex.weathergo;

import android.view.View;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.prefs.TemperatureFormatter;

class VoiceToggleClickListener implements View.OnClickListener {
    final DetailActivityMain main;
    final WeatherCardHolder cardHolder;
    final WeatherInfo cityInfo;

    VoiceToggleClickListener(DetailActivityMain main, WeatherCardHolder cardHolder, WeatherInfo cityInfo) {
        this.main = main;
        this.cardHolder = cardHolder;
        this.cityInfo = cityInfo;
    }

    @Override
    public void onClick(View view) {
        // Toggles voice for the current page. If the button is selected voice goes off, otherwise
        // on. The adapter and stored setting change together, then cityInfo is reapplied so the
        // card redraws.
        if (cardHolder.voiceButton.isSelected()) {
            // With no pager adapter, nothing changes, not even the stored setting.
            if (main.weatherPagerAdapter != null) {
                // currentPosition is read at click time, so the page shown when the button is
                // pressed is changed, whichever page was current when this listener was built.
                main.weatherPagerAdapter.setVoiceOn(main.currentPosition, false);
                TemperatureFormatter.setVoiceEnabled(main, false);
                main.applyWeatherInfo(cityInfo);
            }
        } else {
            if (main.weatherPagerAdapter != null) {
                main.weatherPagerAdapter.setVoiceOn(main.currentPosition, true);
                TemperatureFormatter.setVoiceEnabled(main, true);
                main.applyWeatherInfo(cityInfo);
            }
        }
    }
}

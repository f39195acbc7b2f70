/*
 * Click handler for the add-city row that opens the city search screen.
 */
package com.bravimex.weathergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AddCityClickListener implements View.OnClickListener {
    final WeatherCardHolder holder;

    AddCityClickListener(WeatherCardHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // holder.context must be an Activity, because it is cast to one to start the screen.
        Intent intent = new Intent(holder.context, SearchCityActivity.class);
        // Marks the search as opened from the main screen.
        intent.putExtra("is_from_main", true);
        ((Activity) holder.context).startActivity(intent);
    }
}

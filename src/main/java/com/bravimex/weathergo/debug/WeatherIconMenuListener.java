/*
 * Applies a choice from a day's weather popup: it puts the chosen item's icon, tinted white, on
 * the row's icon and sets that row's weatherCode to the code menuItems maps to the item.
 */
package com.bravimex.weathergo.debug;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

class WeatherIconMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TipsDebugActivity activity;
    final View view;
    final TipsDebugActivity.DayViewHolder dayView;

    WeatherIconMenuListener(TipsDebugActivity activity, View view, TipsDebugActivity.DayViewHolder dayView) {
        this.activity = activity;
        this.view = view;
        this.dayView = dayView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ImageView icon = (ImageView) view;
        // The cast requires every menu icon to be a VectorDrawable.
        VectorDrawable newIcon = (VectorDrawable) item.getIcon();
        newIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        icon.setImageDrawable(newIcon);

        TipsDebugActivity.DayState state = activity.dayStates.get(dayView);
        // Matches by identity against the latest popup's items. An item with no code changes the
        // icon but leaves weatherCode as it was.
        for (int code : activity.menuItems.keySet()) {
            MenuItem it = activity.menuItems.get(code);
            if (it == item) {
                state.weatherCode = code;
                break;
            }
        }
        // Returning false reports the click as not handled.
        return false;
    }
}

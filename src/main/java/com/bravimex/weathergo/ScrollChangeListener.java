/*
 * Handles scroll events on a weather card. Each event goes to the current-city layout, a delayed
 * scroll message goes to the activity's handler, and both windmill views spin at a speed derived
 * from the city's wind speed.
 */
package com.bravimex.weathergo;

import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.ui.listener.OnScrollChangedListener;

class ScrollChangeListener implements OnScrollChangedListener {
    final DetailActivityMain main;
    final WeatherInfo cityInfo;
    final WeatherCardHolder cardHolder;

    ScrollChangeListener(DetailActivityMain main, WeatherInfo cityInfo, WeatherCardHolder cardHolder) {
        this.main = main;
        this.cityInfo = cityInfo;
        this.cardHolder = cardHolder;
    }

    @Override
    public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
        main.currentCityLayout.onScrollChanged(v, l, t, oldl, oldt);

        // Negative offsets reach the current-city layout but are not sent to the handler.
        if (t >= 0) {
            Message msg = main.messageHandler.obtainMessage();
            msg.what = DetailActivityMain.MSG_SCROLL_CHANGED;
            msg.arg1 = l;
            msg.arg2 = t;
            msg.obj = v;
            // Recorded at once, even though the handler sees this scroll only after the delay.
            main.lastScrollY = t;
            // Dropping the pending message first means only the last scroll within 200 ms reaches
            // the handler, with l in arg1 and t in arg2.
            main.messageHandler.removeMessages(DetailActivityMain.MSG_SCROLL_CHANGED);
            main.messageHandler.sendMessageDelayed(msg, 200);
        }

        String windSpeed = cityInfo.getWind().windSpeed;
        // An empty wind speed falls back to "0". The speed must parse as a number.
        if (TextUtils.isEmpty(windSpeed)) {
            windSpeed = "0";
        }
        // Each windmill gets the scroll view's hit rect in its parent's coordinates.
        Rect viewRect = new Rect();
        cardHolder.scrollView.getHitRect(viewRect);
        // Both windmills get the same resolved speed; a wind speed of "12.5" parses to 12.5f
        // before it is resolved.
        cardHolder.firstWindmill.update(main.rotorSpeedResolver.resolve(Float.valueOf(windSpeed)), viewRect);
        cardHolder.secondWindmill.update(main.rotorSpeedResolver.resolve(Float.valueOf(windSpeed)), viewRect);
    }
}

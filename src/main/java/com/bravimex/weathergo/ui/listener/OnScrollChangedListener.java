/*
 * Callback type: l and t are the new horizontal and vertical scroll offsets, oldl and oldt the
 * previous ones.
 */
package com.bravimex.weathergo.ui.listener;

import android.widget.ScrollView;

/**
 * Told of every scroll of a WeatherScrollView, with the same arguments as View.onScrollChanged.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt);
}

/*
 * Supplies a WeatherScrollView as the refreshable view, so its scroll listener and timed scrolls
 * are reached through getRefreshableView.
 */
package com.bravimex.weathergo.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.bravimex.weathergo.widget.WeatherScrollView;

/**
 * Pull-to-refresh around a WeatherScrollView; the XML child becomes the scroll view's content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<WeatherScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WeatherScrollView createRefreshableView(Context context, AttributeSet attrs) {
        WeatherScrollView scrollView = new WeatherScrollView(context);
        // Stretches a child that is shorter than the viewport to the full viewport height, so
        // short content still fills the screen.
        scrollView.setFillViewport(true);
        return scrollView;
    }
}

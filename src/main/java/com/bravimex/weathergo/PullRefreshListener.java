/*
 * Bridges the pull-to-refresh gesture to a weather fetch: each refresh requests weather again for
 * the query options captured when the listener was built.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.widget.WeatherScrollView;
import com.bravimex.weathergo.widget.ptr.PullToRefreshBase;
import com.bravimex.weathergo.widget.ptr.PullToRefreshScrollView;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<WeatherScrollView> {
    final DetailActivityMain main;
    final PullToRefreshScrollView view;
    final QueryOptions cityInfo;

    PullRefreshListener(DetailActivityMain main, PullToRefreshScrollView view, QueryOptions cityInfo) {
        this.main = main;
        this.view = view;
        this.cityInfo = cityInfo;
    }

    @Override
    public void onRefresh(PullToRefreshBase<WeatherScrollView> refreshView) {
        // Passes the stored pull view rather than refreshView, so the fetch updates the widget
        // this listener was made for.
        main.fetchCityWeather(view, cityInfo);
    }
}

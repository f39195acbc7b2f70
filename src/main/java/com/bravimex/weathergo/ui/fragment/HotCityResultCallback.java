/*
 * Receives the hot city load result and, when it is not null, posts a HotCityListUpdater to the
 * fragment's handler so the adapter changes there. A null result leaves the current list as it is.
 */
package com.bravimex.weathergo.ui.fragment;

import java.util.List;

import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.ResultListener;

class HotCityResultCallback implements ResultListener<List<QueryOptions>> {
	final HotCityFragment fragment;

	HotCityResultCallback(HotCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(AsyncResult<List<QueryOptions>> result) {
		List<QueryOptions> topCities = result.getResult();
		if (topCities != null) {
			fragment.handler.post(new HotCityListUpdater(this, topCities));
		}
	}
}

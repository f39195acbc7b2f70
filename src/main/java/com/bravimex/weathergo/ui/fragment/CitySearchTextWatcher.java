/*
 * Reacts to edits in the search box. Each change cancels any running search and empties the result
 * list. A non-empty query reschedules the fragment's single query task 500 ms later, so only the
 * text left after a pause is searched. The delete button is shown only while the box holds text.
 */
package com.bravimex.weathergo.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.bravimex.weathergo.core.service.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CitySearchTextWatcher implements TextWatcher {
	final SearchCityFragment fragment;

	CitySearchTextWatcher(SearchCityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Logger.debug(SearchCityFragment.TAG, "beforeTextChanged : s = " + s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String query = s.toString().trim();
		// Strip digits from the query
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(query);
		// Trimmed again because removing digits can leave edge spaces, e.g. "12 Paris" becomes "
		// Paris" and then "Paris".
		query = m.replaceAll("").trim();
		Logger.debug(SearchCityFragment.TAG, "onTextChanged: city = " + query + ";");
		if (fragment.searchFuture != null) {
			fragment.searchFuture.cancel();
			fragment.searchFuture = null;
		}

		fragment.adapter.clearCities();
		// Text of only digits or spaces ends up empty here and shows idle status 4096 without
		// searching.
		if (TextUtils.isEmpty(query)) {
			fragment.setSearchStatus(4096);
		} else {
			// Removing the earlier post is what debounces typing; setQuery returns the same task,
			// so at most one search stays queued.
			fragment.handler.removeCallbacks(fragment.queryTask);
			fragment.handler.postDelayed(fragment.queryTask.setQuery(query), 500);
			fragment.setSearchStatus(4097);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		Logger.debug(SearchCityFragment.TAG, "afterTextChanged : s = " + s);
		if (s.length() > 0) {
			fragment.deleteButton.setVisibility(View.VISIBLE);
		} else {
			fragment.deleteButton.setVisibility(View.GONE);
		}
	}
}

/*
 * Hosts the city picker, swapping one container between a hot-city list and a search fragment.
 * fragmentMode tracks which one is shown (1 for hot cities, 16 for search) and drives back
 * navigation: back from search returns to hot cities, and back from hot cities closes the screen.
 * Both fragments get the same result listener each time they are shown, and the is_from_main extra
 * read in onCreate is passed to every newly created fragment.
 */
package com.bravimex.weathergo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.ui.fragment.BaseFragment;
import com.bravimex.weathergo.ui.fragment.HotCityFragment;
import com.bravimex.weathergo.ui.fragment.SearchCityFragment;

public class SearchCityActivity extends Activity {

	private static final String TAG = SearchCityActivity.class.getName();
	private int fragmentMode;
	private Handler handler = new Handler();
	private boolean isFromMain;
	/**
	 * One listener instance, built with this activity, is shared by both fragments.
	 */
	private BaseFragment.ResultCallback fragmentListener = new SearchCityFragmentListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_activity);
		initActionBar();
		// Must be read before showHotCityFragment, which passes it to a newly created fragment;
		// without the extra it stays false.
		if (getIntent() != null)
			isFromMain = getIntent().getBooleanExtra("is_from_main", false);
		showHotCityFragment();
		CommonUtils.setLightStatusBar(this, true);
		// Posted rather than run directly, so the splash is finished after onCreate has returned.
		if (getIntent().getBooleanExtra("extra_shortcut_add_city", false)) {
			handler.post(new SearchCityFinishSplashTask(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsReporter.reportResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		// The home item still falls through to the superclass, whose return value is what the
		// caller receives.
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_up_back_5_0));
		}
	}

	private BaseFragment showHotCityFragment() {
		// Looking up by tag reuses a fragment already held by the manager, such as one restored
		// after recreation, instead of adding a second one.
		HotCityFragment fragment = (HotCityFragment) getFragmentManager().findFragmentByTag(HotCityFragment.TAG);
		if (fragment == null) {
			fragment = HotCityFragment.newInstance(isFromMain);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, fragment, HotCityFragment.TAG);
			transaction.commit();
		}
		// Mode and callback are set on the reuse path as well, so a restored fragment gets the
		// listener again.
		fragmentMode = 1;
		fragment.setResultCallback(fragmentListener);
		return fragment;
	}

	final BaseFragment showSearchCityFragment() {
		SearchCityFragment fragment = (SearchCityFragment) getFragmentManager().findFragmentByTag(SearchCityFragment.TAG);
		if (fragment == null) {
			try {
				fragment = SearchCityFragment.newInstance(isFromMain);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.container, fragment, SearchCityFragment.TAG);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Marks search mode so that the next back press returns to the hot-city list instead of
		// finishing.
		fragmentMode = 16;
		fragment.setResultCallback(fragmentListener);
		return fragment;
	}

	@Override
	public void onBackPressed() {
		if (fragmentMode == 16) {
			// Hides the soft keyboard, when some view holds focus, before the search fragment is
			// replaced.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			showHotCityFragment();
		} else
			finish();
	}
}

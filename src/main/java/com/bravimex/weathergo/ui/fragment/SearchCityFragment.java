/*
 * Lets the user search cities by name and add one to the stored list. Typing feeds
 * CitySearchTextWatcher, which schedules queryTask; results reach onCityResult, are filtered by
 * reviseCityList and posted to the list. Tapping a row checks duplicates and capacity, shows a
 * wait dialog and queries its forecast. onWeatherResult then stores the city with that weather,
 * posts a bus event and a notification broadcast, and finishes the activity. Pending requests live
 * in searchFuture and weatherFuture and are cancelled on detach.
 */
package com.bravimex.weathergo.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.event.BusEvent;
import com.bravimex.weathergo.event.BusEventType;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchCityFragment extends BaseFragment implements AdapterView.OnItemClickListener, WeatherCallback, LocationCallback2 {
	public static final String TAG = SearchCityFragment.class.getName();
	/**
	 * One reusable task: the watcher sets its query and reposts it after removing the earlier
	 * post.
	 */
	CityQueryTask queryTask = new CitySearchQueryTask(this);
	private TextWatcher textWatcher = new CitySearchTextWatcher(this);
	/**
	 * Created in onActivityCreated; null before then.
	 */
	CityAdapter adapter;

	private TextView statusText;
	private ProgressBar progressBar;
	private InputMethodManager inputMethodManager;
	/**
	 * Package-visible so CitySearchTextWatcher can show or hide it.
	 */
	ImageView deleteButton;
	EditText searchEdit;
	private ListView resultList;
	/**
	 * Cancelled and cleared by the text watcher on each edit and by onDetach.
	 */
	AsyncResult searchFuture;
	/**
	 * Forecast request started by onItemClick, cancelled in onDetach.
	 */
	AsyncResult weatherFuture;
    /**
     * Set by onItemClick; onWeatherResult stores this object together with the returned weather.
     */
    private CityInfo selectedCity;
	/**
	 * Chooses which bus event announces an added city.
	 */
	private boolean isFromMain = false;

	/**
	 * The flag is passed in the arguments bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static SearchCityFragment newInstance(boolean isFromMain) {
		SearchCityFragment fragment = new SearchCityFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_from_main", isFromMain);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.include_search_city_fragment, container, false);
		Bundle args = getArguments();
		// Without arguments the default false is kept.
		if (args != null) {
			isFromMain = args.getBoolean("is_from_main", false);
		}
		// Bound here so onActivityCreated can attach the text watcher and delayed focus to it.
		searchEdit = (EditText) view.findViewById(R.id.search);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.search_hint);
		}

		statusText = (TextView) activity.findViewById(R.id.search_status);
		progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

		deleteButton = (ImageView) activity.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new ClearTextClickListener(this));

		searchEdit.postDelayed(new FocusSearchBoxTask(this), 500);
		searchEdit.addTextChangedListener(textWatcher);

		resultList = (ListView) activity.findViewById(R.id.search_list);

        // Starts empty; search results replace its contents through replaceCities.
        adapter = new CityAdapter();
        resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);

		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onDetach() {
		// Outstanding search and forecast requests are cancelled and their handles cleared before
		// super.onDetach runs.
		if (searchFuture != null) {
			searchFuture.cancel();
			searchFuture = null;
		}

		if (weatherFuture != null) {
			weatherFuture.cancel();
			weatherFuture = null;
		}

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position indexes the adapter's current list, so the item is the CityInfo shown in that
		// row.
		selectedCity = (CityInfo) adapter.getItem(position);
        Logger.debug(TAG, "onItemClick cityId=" + selectedCity.getCityId());

        // A city already stored only shows toast 2 and starts no request.
        if (weatherManager.hasCity(selectedCity.getCityId())) {
			showToast(2);
		} else {
			int cityCount = weatherManager.getCityCount();
			// Without a default city one slot fewer is available
			if (weatherManager.getDefaultCity() == null) {
				// E.g. 9 stored cities and no default city is refused with toast 3, while with a
				// default city the tap proceeds until 10.
				if (cityCount >= 9) {
					showToast(3);
					return;
				}
			} else {
				if (cityCount >= 10) {
					showToast(3);
					return;
				}
			}

			// The dialog goes up before the forecast query starts.
			showProgressDialog(R.string.wait_tip, new DialogCancelListener(this));

            //Request weather information
            weatherFuture = weatherClient.queryForecast(selectedCity.getCityId(), this);
        }
	}

	@Override
	public void onCityResult(int requestCode, int resultCode, String message, List<CityInfo> cityList) {
		// Only code 1000 is examined further, and only while the box still has text. -2006 posts
		// the error state, -1001 the list state, and any other code the not-found status 4098. All
		// view changes are posted to the handler.
		Logger.debugFormat(TAG, "onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d",
				requestCode, resultCode, message, cityList == null ? -1 : cityList.size());

		if (resultCode == 1000) {
			// Ignore the result once the search box has been cleared
			if (searchEdit.getText().length() != 0) {
				// If cityInfoList is null.
				if ((cityList == null) || (cityList.size() == 0)) {
					Logger.debug(TAG, "onGetCityInfo, cityInfoList is null.");
					handler.post(new ShowEmptyStateTask(this));
				} else {
					Logger.debug(TAG, "onGetCityInfo, cityInfoList.size: " + cityList.size());
					// Results are copied so reviseCityList removes entries from this copy, not
					// from the caller's list.
					List<CityInfo> cities = new ArrayList<CityInfo>();
					cities.addAll(cityList);
					reviseCityList(cities);

					handler.post(new ShowCityListTask(this, cities));
				}
			}
		} else if (resultCode == -2006) {
			handler.post(new ShowErrorStateTask(this));
		} else if (resultCode == -1001) {
			handler.post(new ShowListStateTask(this));
		} else {
			handler.post(new SearchCityNotFoundRunnable(this));
		}
	}

	@Override
	public void onWeatherResult(int requestCode, int resultCode, String message, WeatherInfo weatherInfo) {
		// Accepts only code 1000 for request 4101 carrying both a city name and id; every other
		// outcome posts SearchWeatherFailedTask.
		Logger.debugFormat(TAG, "[onWeatherResult]requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]",
				requestCode, resultCode, message, weatherInfo == null ? "null" : weatherInfo.getCityId(),
				weatherInfo == null ? "null" : weatherInfo.getCityName());

		if ((resultCode == 1000) && (requestCode == 4101) 
				&& (weatherInfo != null) && !TextUtils.isEmpty(weatherInfo.getCityName()) 
				&& !TextUtils.isEmpty(weatherInfo.getCityId()) ) {

			String cityId = weatherInfo.getCityId();
			// A city already stored under the forecast's id only shows the hint and is not added
			// twice.
			if (weatherManager.hasCity(cityId)) {
				handler.post(new SearchCityHintRunnable(this));
			} else {
				// Stores selectedCity, the tapped entry, paired with the fetched weather.
				weatherManager.updateCityWeather(selectedCity, weatherInfo);
				handler.post(new SearchCityAddedRunnable(this));
                // Opened from the main screen, listeners hear the city list changed; otherwise
                // that a city was added.
                if(isFromMain){
                    EventBus.getDefault().post(new BusEvent(BusEventType.CITY_LIST_CHANGED));
                } else {
                    EventBus.getDefault().post(new BusEvent(BusEventType.CITY_ADDED));
                }
				sendNotification();	

				// getActivity returns null once the fragment has left its activity, so finish is
				// skipped then.
				if(getActivity()!= null)
					getActivity().finish();
			}

		} else {
			handler.post(new SearchWeatherFailedTask(this));
		}
	}

	/**
	 * set search status
	 * according this status to decide which view will be showed
	 */
	final void setSearchStatus(int status) {
		Logger.debugFormat(TAG, "[setSearchStatus], status:%d", status);
		// 4096 idle list, 4097 spinner with list, 4099 network-required message, 4098 city-info
		// tip with list hidden; 4097 leaves the status text's visibility unchanged, other values
		// do nothing.
		switch (status) {
			case 4096:
				statusText.setText("");
				statusText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				break;
			case 4097:
				statusText.setText("");
				progressBar.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.VISIBLE);
				break;
			case 4099:
				statusText.setText(R.string.toast_require_network_tip);
				statusText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				break;
			case 4098:
				statusText.setText(R.string.getCityInfoTip);
				statusText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void reviseCityList(List<CityInfo> showInfoList){
		// Filtering runs in place and only with two or more results; a single result is kept even
		// if it would fail these tests.
		if(showInfoList!=null && showInfoList.size()>1){
			// Walks backwards so a removal never shifts an index still to be visited.
			for(int i = showInfoList.size() - 1; i >= 0; i--){ //remove useless data
				CityInfo info = showInfoList.get(i);
				// Drops entries whose admin3 is null or equals their admin1 id.
				if(info.getAdmin3() == null || info.getAdmin3().equals(info.getAdmin1Id())){
					showInfoList.remove(i);
				}
			}
			// Drop neighbouring duplicates with the same name, admin area and country
			for(int i = showInfoList.size() - 1; i> 0; i--){
				CityInfo current= showInfoList.get(i);
				CityInfo pre = showInfoList.get(i-1);
				// Only neighbours are compared, so [A, A, B] becomes [A, B] but [A, B, A] stays
				// unchanged.
				if( current.getName().equals(pre.getName()) && current.getAdmin1().equals(pre.getAdmin1())&& current.getCountry().equals(pre.getCountry()) ){
					showInfoList.remove(i);
				}

			}
			Logger.debug(TAG, "after reviseSearchCityList, size:" + showInfoList.size());
		}
	}
	/**
	 * Backs the result list with its own list; replaceCities copies the given items in, so later
	 * edits to the caller's list do not change the rows.
	 */
	class CityAdapter extends BaseAdapter {
		private List<CityInfo> cities;

		public CityAdapter() {
			cities = new ArrayList<CityInfo>();
		}

        public void replaceCities(List<CityInfo> list) {
            cities.clear();
            cities.addAll(list);
            notifyDataSetChanged();
        }

		public void clearCities() {
			cities.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder = null;
            // Rows are recycled: a new one is inflated only when no convertView is offered, and
            // its holder is stored as the tag so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.include_search_city_item, null);
                holder = new CityViewHolder();
                holder.cityNameView = (TextView) convertView.findViewById(R.id.city);

                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            CityInfo city = cities.get(position);
            holder.cityNameView.setText(city.toDisplayString());

			return convertView;
		}
	}

	/**
	 * Caches a row's name view for reuse by getView.
	 */
	private class CityViewHolder {
        private TextView cityNameView;
    }

	/**
	 * Base for the debounced search task. setQuery returns the task itself so it can go straight
	 * to postDelayed. A second setQuery before the task runs replaces the query it will read.
	 */
	abstract static class CityQueryTask implements Runnable {
		private String query;

		public String getQuery() {
			return query;
		}

		public Runnable setQuery(String query) {
			this.query = query;
			return this;
		}
	}

	/**
	 * Broadcasts the notification update action, with no extras, after a city has been added.
	 */
	private void sendNotification() {
		Logger.debug(TAG, "sendNotification");
		
		Intent i = new Intent();
		i.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		this.context.sendBroadcast(i);
	}
    
}

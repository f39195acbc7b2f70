/*
 * Shows the saved cities as a header row for the located city above a drag-sortable list of the
 * other cities. Tapping a row or the header makes that city current through WeatherDataManager and
 * finishes. A long press or the edit item enters a multi-select action mode whose delete runs on
 * the DataService. Dragging a row reorders the list in memory and then rewrites the stored sort
 * ids on a worker. The mDatasetChanged flag is set by sorting, deleting and a bus event, and it
 * decides whether leaving posts CITY_LIST_CHANGED or CURRENT_CITY_CHANGED on EventBus.
 */
package com.bravimex.weathergo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.event.BusEvent;
import com.bravimex.weathergo.event.BusEventType;
import com.bravimex.weathergo.core.columns.ProviderUris;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.ui.BackgroundManager;
import com.bravimex.weathergo.widget.SelectionMenu;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DragSortListView.DropListener {
	private static final String TAG = ManagerCityActivity.class.getName();

	private ActionBar mActionBar;
	private DragSortListView mListView;
	/**
	 * The adapter holds a reference to mCities rather than a copy (see setCities), so reordering
	 * mCities changes what the list shows after notifyDataSetChanged.
	 */
	CityListAdapter mAdapter;
	private ImageView mAddButton;
	private MenuItem mEditItem;
	private MenuItem mSureItem;

	/**
	 * Holds only the cities that are not located. It is created once and then cleared and refilled
	 * on each resume, so the adapter's reference stays valid.
	 */
	private List<QueryOptions> mCities;
	private LocationReceiver mReceiver;
	private Context mContext;

	/**
	 * Non-null only while the multi-select mode is open. onDestroyActionMode sets it back to null,
	 * and edit and item clicks use it to tell the two modes apart.
	 */
	ActionMode mActionMode;
	private MultiSelectCallback mActionModeCallback;
	WeatherDataManager mWeatherManager;
	/**
	 * Holds the city from getLocatedCity, which the header row shows and which becomes current
	 * when the header is clicked. It is null while no city is located.
	 */
	private QueryOptions mCurrentCity;
	private ProgressDialog mDlg;
	private View mCurrentCityHeaderView;
	private CityViewHolder mCurrentCityHeaderViewHolder;

	private static final int MSG_TYPE_SORT_CITIES = 1;
	private static final int MSG_TYPE_SORT_SERVICE_DONE = 2;
	private DataService mDataService;
	private MessageHandler mHandler;
	/**
	 * Becomes true after a sort, a delete or a bus event with code 10003. It selects the broader
	 * CITY_LIST_CHANGED event over CURRENT_CITY_CHANGED when this screen closes.
	 */
	private boolean mDatasetChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manage_city);
		mListView = (DragSortListView) findViewById(R.id.city_list);
		mAddButton = (ImageView) findViewById(R.id.add_city);
		mAddButton.setOnClickListener(this);

		// The application context is used for the receiver and for inflation, so the registration
		// in onResume and the unregistration in onDestroy go through the same context.
		mContext = this.getApplicationContext();
		mWeatherManager = WeatherDataManager.getInstance();
		mDataService = ((WeatherApplication) getApplication())
				.getDataService();
		mActionModeCallback = new MultiSelectCallback();
		mHandler = new MessageHandler();
		mDatasetChanged = false;
		// initViews must run before the first onResume, because loadCities calls
		// mAdapter.setCities and the adapter is only created there.
		initViews();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check registers the receiver only once across repeated resumes. onDestroy is
		// where it is unregistered, so the header keeps updating while the activity is paused.
		if (mReceiver == null) {
			mReceiver = new LocationReceiver();
			IntentFilter filter = new IntentFilter(
					"com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
			mContext.registerReceiver(mReceiver, filter);
		}
		// Reloading on every resume makes a city added in SearchCityActivity appear when the user
		// comes back.
		loadCities();
		refreshCurrentCity();
		StatsReporter.reportResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mDatasetChanged = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.manage_city_menu, menu);
		mEditItem = menu.findItem(R.id.menu_edit);
		mSureItem = menu.findItem(R.id.menu_sure);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_edit:
			// The edit mode opens only when it is not already open and at least one non-located
			// city exists. The header row cannot be selected.
			if (mActionMode == null && mCities.size() > 0) {
				mActionMode = startActionMode(mActionModeCallback);
				mActionModeCallback.updateSelectionUi();
			}
			break;
		case R.id.menu_sure:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The list-changed event is posted only if something changed. A plain back with no edits
		// closes without posting anything.
		if (mDatasetChanged) {
			EventBus.getDefault().post(new BusEvent(BusEventType.CITY_LIST_CHANGED));
		}
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BusEvent event) {
		if (event != null && event.type != null) {
			switch (event.type.getCode()) {
			// Only this code is acted on. Any other event type is ignored.
			case 10003:
				mDatasetChanged = true;
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mAddButton) {
			Intent intent = new Intent(ManagerCityActivity.this,
					SearchCityActivity.class);
			startActivity(intent);
		} else if (v == mCurrentCityHeaderView && mCurrentCity != null) {
			int id = mCurrentCity.getId();
			boolean result = mWeatherManager.setCurrentCity(id);
			// The screen finishes only when setCurrentCity reports success. On failure it stays
			// open and posts nothing.
			if (result) {
				if (mDatasetChanged) {
					EventBus.getDefault().post(
							new BusEvent(BusEventType.CITY_LIST_CHANGED));
				} else {
					EventBus.getDefault().post(new BusEvent(BusEventType.CURRENT_CITY_CHANGED));
				}
				Logger.i(TAG, "update current city success:" + id);
				finish();
			}
		}
	}

	@Override
	public void drop(int from, int to) {
		Logger.d(TAG, "from:%d, to:%d", from, to);
		// Dropping an item back in its own slot does no work. Example: with A, B, C, D and a drag
		// from 1 to 3, removing B gives A, C, D and inserting at 3 gives A, C, D, B, which is then
		// stored by SortCitiesTask.
		if (from != to) {
			QueryOptions from_city = mCities.get(from);
			mCities.remove(from_city);
			mCities.add(to, from_city);
			mAdapter.notifyDataSetChanged();

			// The task copies mCities in its constructor, which runs here after the in-memory
			// move, so the worker sees the new order.
			mDataService.submit(new SortCitiesTask(from, to), null, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// skip the header view.
		int index = position - mListView.getHeaderViewsCount();

		// A negative index means the header row was tapped here, and the header handles its own
		// clicks.
		if (index < 0)
			return;
		QueryOptions city = mCities.get(index);
		if (city == null)
			return;
		String name = city.getCityId();
		// In action mode a tap toggles selection. The raw position is passed on because
		// setItemSelected looks the row up through the list view, and that lookup counts the
		// header.
		if (mActionMode != null) {
			if (mAdapter != null) {
				boolean selected = mAdapter.isSelected(name);
				mActionModeCallback.setItemSelected(position, !selected, null);
				mActionModeCallback.updateSelectionUi();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			boolean result = mWeatherManager.setCurrentCity(city
					.getId());
			if (result) {
				Logger.i(TAG, "update current city success:"
						+ city.getId());
				if (mDatasetChanged) {
					EventBus.getDefault().post(
							new BusEvent(BusEventType.CITY_LIST_CHANGED));
				} else {
					EventBus.getDefault().post(new BusEvent(BusEventType.CURRENT_CITY_CHANGED));
				}
				finish();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v,
			int position, long id) {
		Logger.d(TAG, "item long click, position:%d, id:%d", position, id);
		// A long press always opens the action mode and selects the pressed row. setItemSelected
		// ignores the row when the list view returns no city for that position.
		mActionMode = startActionMode(mActionModeCallback);
		mActionModeCallback.setItemSelected(position, true, null);
		mActionModeCallback.updateSelectionUi();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}

	private void initViews() {
		mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this,
					R.drawable.actionbar_up_back_5_0));
		}

		mAdapter = new CityListAdapter(mContext);
		// Sorting is enabled and removal is turned off, so only the view with id handler starts a
		// drag.
		DragSortController fvm = new DragSortController(mListView);
		fvm.setDragHandleId(R.id.handler);
		fvm.setRemoveMode(DragSortController.CLICK_REMOVE);
		fvm.setRemoveEnabled(false);
		fvm.setSortEnabled(true);

		mCurrentCityHeaderViewHolder = new CityViewHolder();
		mCurrentCityHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.include_manager_list_header, null);
		mCurrentCityHeaderView.setOnClickListener(this);
		mCurrentCityHeaderView.setOnLongClickListener(new ManagerCityLongClickListener(this));
		mCurrentCityHeaderViewHolder.nameView = (TextView) mCurrentCityHeaderView
				.findViewById(R.id.name);
		mCurrentCityHeaderViewHolder.temperatureView = (TextView) mCurrentCityHeaderView
				.findViewById(R.id.temperature);
		mCurrentCityHeaderViewHolder.iconView = (ImageView) mCurrentCityHeaderView
				.findViewById(R.id.icon);
		mCurrentCityHeaderViewHolder.locatedView = (ImageView) mCurrentCityHeaderView
				.findViewById(R.id.located);
		mCurrentCityHeaderViewHolder.handlerView = (ImageView) mCurrentCityHeaderView
				.findViewById(R.id.handler);
		mCurrentCityHeaderViewHolder.handlerPlaceView = (ImageView) mCurrentCityHeaderView
				.findViewById(R.id.handler_place);
		// The header hides its drag handle and keeps the placeholder INVISIBLE, which still takes
		// up space, so its text lines up with the rows below. The located icon marks it as the
		// located city.
		mCurrentCityHeaderViewHolder.handlerView.setVisibility(View.GONE);
		mCurrentCityHeaderViewHolder.handlerPlaceView
				.setVisibility(View.INVISIBLE);
		mCurrentCityHeaderViewHolder.locatedView.setVisibility(View.VISIBLE);
		// The header must be added before setAdapter. Because it is added, list positions are
		// offset by getHeaderViewsCount in onItemClick.
		mListView.addHeaderView(mCurrentCityHeaderView);

		mListView.setAdapter(mAdapter);
		mListView.setFloatViewManager(fvm);
		mListView.setOnTouchListener(fvm);
		mListView.setDropListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		adjustBottomCushion();
		CommonUtils.setLightStatusBar(this, true);
	}

	/**
	 * The header shows full weather only when a located city exists and WeatherDataManager has
	 * weather for its city id. Otherwise it shows the locating text, icon type 0 at the invalid
	 * size and an empty temperature.
	 */
	private void refreshCurrentCity() {
		WeatherInfo weatherInfo = null;
		mCurrentCity = mWeatherManager.getLocatedCity();
		if (mCurrentCity != null) {
			weatherInfo = mWeatherManager.getWeather(mCurrentCity
					.getCityId());
		}

		if (weatherInfo != null) {
			mCurrentCity = mWeatherManager.getLocatedCity();
			bindCityHeader(mCurrentCityHeaderViewHolder,
					mCurrentCity.getCityName(), weatherInfo);
		} else {
			setIconSize(mCurrentCityHeaderViewHolder.iconView, true);
			mCurrentCityHeaderViewHolder.nameView
					.setText(R.string.locating);
			mCurrentCityHeaderViewHolder.iconView
					.setImageDrawable(getWeatherIcon(0));
			mCurrentCityHeaderViewHolder.temperatureView.setText("");
		}
	}

	private void adjustBottomCushion() {
		// The bottom cushion view is shown only on KitKat or later and only on devices without a
		// hardware menu key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View cushion = findViewById(R.id.bottom_cushion);
			ViewConfiguration configuration = ViewConfiguration.get(this);
			if (!configuration.hasPermanentMenuKey()) {
				cushion.setVisibility(View.VISIBLE);
			}
		}
	}

	final void loadCities() {
		if (mCities == null) {
			mCities = new ArrayList<QueryOptions>();
		} else {
			mCities.clear();
		}

		List<QueryOptions> citys = mWeatherManager.getCityList();
		if (citys.size() > 0) {
			for (int i = 0; i < citys.size(); i++) {
				QueryOptions city = citys.get(i);
				// Located cities are left out because the header row already shows the located
				// city.
				if (city.isLocated())
					continue;
				mCities.add(city);
			}
		}
		mAdapter.setCities(mCities);
	}

	private void showDeleteDialog() {
		Logger.d(TAG, "showDeleteCityDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new ConfirmDeleteListener())
				.setNegativeButton(android.R.string.cancel, null)
				.setMessage(R.string.delete_city_content)
				.setTitle(R.string.delete_city_title);
		AlertDialog delete = builder.create();
		delete.show();
	}

	/**
	 * The icon comes from the primary icon set of BackgroundManager. Vector icons are tinted white
	 * with SRC_IN, which keeps their shape and replaces their colour, while bitmap icons are
	 * returned unchanged.
	 */
	private Drawable getWeatherIcon(int weatherType) {
		int resId = BackgroundManager.getInstance().getWeatherIconRes(
				weatherType);
		Drawable icon = getResources().getDrawable(resId);
		if (icon instanceof VectorDrawable)
			icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		return icon;
	}

	/**
	 * Same as getWeatherIcon, but it reads the alternate icon set. Rows that have weather use this
	 * set, and the placeholder rows use the primary one.
	 */
	private Drawable getWeatherIconAlt(int weatherType) {
		int resId = BackgroundManager.getInstance().getWeatherIconResAlt(
				weatherType);
		Drawable icon = getResources().getDrawable(resId);
		if (icon instanceof VectorDrawable)
			icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		return icon;
	}

	/**
	 * The icon's existing layout params are edited and set again, so each call forces the size.
	 * This matters for recycled rows that may switch between the two states.
	 */
	private void setIconSize(ImageView iconView, boolean invalid) {
		int size = 0;
		if (invalid) {
			size = getResources().getDimensionPixelSize(
					R.dimen.city_list_invalid_temp_image_size);
		} else {
			size = getResources().getDimensionPixelSize(
					R.dimen.city_list_temp_image_size);
		}
		ViewGroup.LayoutParams iconLp = iconView.getLayoutParams();
		iconLp.width = size;
		iconLp.height = size;
		iconView.setLayoutParams(iconLp);
	}

	private void bindCityHeader(CityViewHolder vh, String cityName,
								WeatherInfo weatherInfo) {
		String iconCode = weatherInfo.getCurrent().condition;
		// A missing condition falls back to "0", which is the same icon type the placeholder rows
		// use.
		if(iconCode == null){
			iconCode = "0";
		}
		String low = "--";
		String high = "--";
		if (weatherInfo.getDailyWeathers().size() > 0) {
			WeatherInfo.DayWeather day = weatherInfo
					.getDayWeather(0);
			low = day.low;
			high = day.high;
			// Both temperatures are formatted only when neither is empty. Example: low "" and high
			// "20" skip the formatter and give "°~20°", and a forecast with no days gives
			// "--°~--°".
			if (!TextUtils.isEmpty(low) && !TextUtils.isEmpty(high)) {
				low = TemperatureFormatter
						.formatTemperature(low, mContext);
				high = TemperatureFormatter.formatTemperature(high,
						mContext);
			}
		}
		String temperature = String.format(Locale.getDefault(),
				"%s\u00B0~%s\u00B0", low, high);

		setIconSize(vh.iconView, false);
		vh.nameView.setText(cityName);
		vh.iconView.setImageDrawable(getWeatherIconAlt(Integer
				.valueOf(iconCode)));
		vh.temperatureView.setText(temperature);
	}

	final void sendNotificationBroadcast() {
		Logger.i(TAG, "sendNotification");
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		sendBroadcast(intent);
	}

	/**
	 * Only the location-updated action refreshes the header. This repeats the intent filter's
	 * check.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bravimex.weather.LOCATION_UPDATED_BROADCAST".equals(action)) {
				refreshCurrentCity();
			}
		}
	}

	/**
	 * Runs on a DataService worker thread. Before deleting it posts ManagerCityShowProgressTask to
	 * the UI thread, and after deleting it posts ManagerCityCleanupTask. When the adapter or the
	 * manager is null, it only logs.
	 */
	class DeleteCitiesTask implements DataService.DataLoader {
		final ManagerCityActivity activity = ManagerCityActivity.this;

		private DeleteCitiesTask() {
		}

		@Override
		public Object call(DataService.TaskContext env) {
			return doDelete(env);
		}

		public Boolean doDelete(DataService.TaskContext env) {
			if (mAdapter != null && mWeatherManager != null) {
				runOnUiThread(new ManagerCityShowProgressTask(this));
				// This is the adapter's live selection set, read on the worker while the confirm
				// dialog keeps the UI from changing it.
				HashSet<String> ids = mAdapter.getSelectedIds();
				if (ids.size() > 0) {
					for (String id : ids) {
						mWeatherManager.deleteCity(id);
					}
					List<QueryOptions> cities = mWeatherManager
							.getCityList();
					QueryOptions locatedCity = mWeatherManager
							.getLocatedCity();
					QueryOptions currentCity = mWeatherManager
							.getCurrentCity();
					// If the deletion removed the current city, a new one is chosen: the located
					// city when there is one, otherwise the first city in the manager's list.
					// Example: deleting the current Paris with no located city and the remaining
					// list [Rome, Oslo] makes Rome current.
					if (currentCity == null) {
						QueryOptions newCurrentCity = null;
						if (locatedCity != null) {
							newCurrentCity = locatedCity;
						} else {
							if (cities != null && cities.size() > 0) {
								newCurrentCity = cities.get(0);
							}
						}
						if (newCurrentCity != null) {
							boolean result = mWeatherManager
									.setCurrentCity(newCurrentCity
											.getId());
							Logger.d(TAG, "delete city end, update current city is %s",
									result ? "Success" : "Failed");
						}
					}
					// The flag is set only when at least one id was deleted, so an empty selection
					// does not cause a list-changed event.
					mDatasetChanged = true;
				}
				runOnUiThread(new ManagerCityCleanupTask(this));
			} else {
				Logger.d(TAG, "delete city failed, "
								+ "mAdapter is null:%s, mWeatherManager is null:%s",
						mAdapter == null, mWeatherManager == null);
			}
			return null;
		}
	}

	/**
	 * Caches the row subviews so getView and the header do not call findViewById again on each
	 * bind. The header and every list row share this holder type.
	 */
	private class CityViewHolder {
		private TextView nameView;
		private ImageView iconView;
		private TextView temperatureView;
		private ImageView locatedView;
		private ImageView handlerView;
		private ImageView handlerPlaceView;
	}

	final void showProgress() {
		// The dialog is built once and reused on later deletes. It cannot be cancelled, so it
		// stays up until hideProgress dismisses it.
		if (mDlg == null) {
			mDlg = new ProgressDialog(this);
			mDlg.setMessage(getResources().getString(
					R.string.delete_city_progress));
			mDlg.setCancelable(false);
		}
		mDlg.show();
	}

	final void hideProgress() {
		// The isShowing check makes a dismiss on a dialog that is hidden or was never built do
		// nothing.
		if (mDlg != null && mDlg.isShowing()) {
			mDlg.dismiss();
		}
	}

	private class ConfirmDeleteListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mDataService.submit(new DeleteCitiesTask(), null, 1);
		}
	}
	
	/**
	 * Drives the multi-select mode: it clears the selection on entry, keeps the delete item and
	 * the count button in step with the adapter's selection, and restores the long press and the
	 * add button on exit.
	 */
	class MultiSelectCallback implements ActionMode.Callback,
			SelectionMenu.SelectionListener {
		final ManagerCityActivity activity = ManagerCityActivity.this;

		private View customView;
		private HashSet<String> selectedIds;
		private SelectionMenu selectionMenu;
		private SelectionMenu.SelectionMenuItem selectionMenuItem;
		private MenuItem selectAllItem;
		private MenuItem deleteItem;
		Button selectionButton;

		private MultiSelectCallback() {
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = getMenuInflater();
			mAdapter.clearSelection();
			selectedIds = new HashSet<String>();
			inflater.inflate(R.menu.manager_city_multi_select_menu_with_selectall, menu);
			deleteItem = menu.findItem(R.id.delete);

			// The custom title view and its selection button are inflated only for the first
			// action mode and are reused after that.
			if (customView == null) {
				customView = LayoutInflater.from(mContext).inflate(
						R.layout.manager_city_list_multi_select_actionbar2,
						null);
				selectionButton = (Button) customView
						.findViewById(R.id.selection_menu);
			}
			mode.setCustomView(customView);
			selectionButton.setText(R.string.multi_select_cities);

			// Long press is turned off while the mode is open, so a further long press cannot
			// start a nested mode. onDestroyActionMode turns it back on.
			mListView.setLongClickable(false);
			mAddButton.setVisibility(View.GONE);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// onPrepareActionMode runs again on each mActionMode.invalidate from
			// updateSelectionUi, so the selection menu is shown again each time the selection
			// changes. It returns false to report that the action menu itself is unchanged.
			if (selectionMenu == null) {
				selectionMenu = new SelectionMenu(ManagerCityActivity.this);
			}
			selectionMenuItem = selectionMenu.show(
					selectionButton, R.menu.selection, this);
			selectAllItem = selectionMenuItem.findItem(R.id.action_select_all);
			selectionMenu.setSelectionListener(new ManagerCityMenuItemClickListener(this));
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int id = item.getItemId();
			switch (id) {
			case R.id.delete:
				// The check uses the ids from the last updateSelectionUi. With none selected, the
				// delete item is turned off instead of opening the dialog.
				if (selectedIds.size() > 0) {
					showDeleteDialog();
				} else {
					item.setEnabled(false);
				}
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// selectionMenuItem is set in onPrepareActionMode, which the framework calls before
			// the mode is shown, so it has been set by the time the mode is destroyed.
			selectionMenuItem.reset();
			mAdapter.clearSelection();
			mListView.setLongClickable(true);
			mAddButton.setVisibility(View.VISIBLE);
			mActionMode = null;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * The selection is cleared first, so select false leaves nothing selected. The cities are
		 * passed directly, so the positions skip the header lookup.
		 */
		final void selectAll(ActionMode mode, boolean select) {
			mAdapter.clearSelection();
			if (select) {
				deleteItem.setEnabled(false);
				deleteItem.setVisible(false);
			}
			if (mCities.size() > 0) {
				for (int i = 0; i < mCities.size(); i++) {
					setItemSelected(i, select, mCities.get(i));
				}
			}
			mAdapter.notifyDataSetChanged();
			updateSelectionUi();
		}

		private void setItemSelected(int position, boolean selected,
				QueryOptions city) {
			QueryOptions cts;
			if (city == null) {
				cts = (QueryOptions) mListView.getItemAtPosition(position);
			} else {
				cts = city;
			}

			// Selection is keyed by getCityId, not by position, so it stays on the same city
			// after a reorder. A city with an empty city id can never be selected.
			if (cts != null && !TextUtils.isEmpty(cts.getCityId())) {
				// The adapter is changed only when the requested state differs from the current
				// one, so selecting twice adds nothing extra.
				boolean selectedUpdated = selected != mAdapter.isSelected(cts
						.getCityId());
				if (selectedUpdated) {
					if (selected) {
						mAdapter.select(cts.getCityId());
					} else {
						mAdapter.deselect(cts.getCityId());
					}
				}
			}
		}

		private void updateSelectionUi() {
			// This shares the adapter's set itself, not a copy, so later selection changes show
			// through before the next refresh.
			selectedIds = mAdapter.getSelectedIds();
			final int selectedCount = selectedIds.size();

			if (deleteItem != null) {
				// The delete item is visible and enabled only while at least one city is selected.
				// Example: with 2 selected the button reads the selected_count string with 2.
				if (selectedCount > 0) {
					deleteItem.setEnabled(true);
					deleteItem.setVisible(true);
				} else {
					deleteItem.setEnabled(false);
					deleteItem.setVisible(false);
				}
			}

			if (selectionButton != null) {
				if (!selectionButton.isEnabled()) {
					selectionButton.setEnabled(true);
				}
				selectionButton.setText(getResources().getString(
						R.string.selected_count, selectedCount));
			}

			if (mActionMode != null) {
				mActionMode.invalidate();
			}

		}

		private void updateSelectAllTitle() {
			if (selectAllItem != null) {
				// All cities count as selected when the adapter's row count equals the size of the
				// selected set. Example: with 3 cities and 3 selected the title becomes
				// unselect_all.
				boolean allSelected = mAdapter.getCount() == mAdapter
						.getSelectedIds().size();
				if (allSelected) {
					selectAllItem
							.setTitle(R.string.unselect_all);
				} else {
					selectAllItem
							.setTitle(R.string.select_all);
				}
			}
		}

		@Override
		public void onSelectionChanged() {
			updateSelectAllTitle();
		}
	}

	/**
	 * Binds the non-located cities to rows and keeps the set of selected city ids that
	 * MultiSelectCallback reads and writes.
	 */
	class CityListAdapter extends BaseAdapter {

		private Context context;
		private List<QueryOptions> cities;
		private HashSet<String> selectedIds;

		public CityListAdapter(Context context) {
			this.context = context;
			cities = new ArrayList<QueryOptions>();
			selectedIds = new HashSet<String>();
		}

		public void setCities(List<QueryOptions> cities) {
			// The given list is stored, not copied, so the adapter and the activity share one
			// list.
			this.cities = cities;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return (cities.size() > 0) ? cities.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids follow the current order and are not tied to
			// a particular city.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.include_manage_city_item, parent, false);

				holder = new CityViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.temperatureView = (TextView) convertView
						.findViewById(R.id.temperature);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.locatedView = (ImageView) convertView
						.findViewById(R.id.located);
				holder.handlerView = (ImageView) convertView
						.findViewById(R.id.handler);
				holder.handlerPlaceView = (ImageView) convertView
						.findViewById(R.id.handler_place);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}

			// hide locate icon.
			holder.locatedView.setVisibility(View.GONE);
			holder.handlerView.setVisibility(View.VISIBLE);
			holder.handlerPlaceView.setVisibility(View.GONE);

			QueryOptions city = cities.get(position);
			WeatherInfo weatherInfo = mWeatherManager.getWeather(city
					.getCityId());
			if (weatherInfo != null) {
				bindCityHeader(holder, city.getCityName(), weatherInfo);
			} else {
				// A city with no weather yet shows its name, icon type 0 at the invalid size and no
				// temperature, so a recycled row keeps nothing of the city it showed before.
				setIconSize(holder.iconView, true);
				holder.nameView.setText(city.getCityName());
				holder.iconView.setImageDrawable(getWeatherIcon(0));
				holder.temperatureView.setText("");
			}
			// Selected rows get the bordered background.
			if (selectedIds.contains(city.getCityId())) {
				convertView
						.setBackground(getDrawable(R.drawable.manage_city_item_border_selected));
			} else {
				convertView
						.setBackground(getDrawable(R.drawable.manage_city_item_selector));
			}
			return convertView;
		}

		private void clearSelection() {
			if (selectedIds != null)
				selectedIds.clear();
		}

		public HashSet<String> getSelectedIds() {
			return selectedIds;
		}

		public boolean isSelected(String id) {
			return selectedIds != null ? selectedIds.contains(id) : false;
		}

		public void select(String id) {
			if (selectedIds != null)
				selectedIds.add(id);
		}

		public void deselect(String id) {
			if (selectedIds != null)
				selectedIds.remove(id);
		}
	}
	
	private class SortCitiesTask implements DataService.DataLoader {
		private int mFrom;
		private int mTo;
		private List<QueryOptions> mMoved;

		/**
		 * The copy is taken when the task is created, so later drops that change mCities do not
		 * affect this task.
		 */
		public SortCitiesTask(int from, int to) {
			mFrom = from;
			mTo = to;
			mMoved = new ArrayList<QueryOptions>(mCities);
		}

		@Override
		public Object call(DataService.TaskContext tc) {
			return doMove(tc);
		}

		public Void doMove(DataService.TaskContext tc) {
			Logger.d(TAG, "thread pool run, from:%d, to:%d", mFrom, mTo);
			List<QueryOptions> tmp_citys = new ArrayList<QueryOptions>();
			// Reads the copy of mCities taken when this drop was handled, after drop() had moved
			// the item, so these are the new positions and later drops do not change them. Both
			// branches build the range so that tmp_citys[0] is the moved city.
			// Example for the other direction: A10, B20, C30, D40 dragged from 3 to 1 gives A, D,
			// B, C and tmp_citys [D40, B20, C30]. After the rotation D=20, B=30 and C=40.
			if (mFrom > mTo) {
				for (int i = mTo; i <= mFrom; i++) {
					tmp_citys.add(mMoved.get(i));
				}
			} else {
				for (int i = mTo; i >= mFrom; i--) {
					tmp_citys.add(mMoved.get(i));
				}
			}

			// rotate the sort ids over the moved range
			int size = tmp_citys.size();
			// Rotates the sort ids (read through getSortId) across the moved range so the stored
			// order follows the new list order. Example: A10, B20, C30, D40 dragged from 1 to 3
			// gives the list A, C, D, B and tmp_citys [B20, D40, C30]. After the rotation B=40,
			// D=30 and C=20, so sorting by sort_id gives A, C, D, B.
			int id = tmp_citys.get(0).getSortId();
			for (int i = 0; i < size - 1; i++) {
				tmp_citys.get(i).setSortId(
						tmp_citys.get(i + 1).getSortId());
			}
			tmp_citys.get(size - 1).setSortId(id);

			// Each updated row is logged together with the count of rows matched.
			ContentResolver cr = mContext.getContentResolver();
			// One ContentValues is reused, and each put replaces the previous sort_id before the
			// next update. Rows are matched on _id, which is taken from getId.
			ContentValues values = new ContentValues();
			Uri uri = ProviderUris.CityUri.uri;
			for (int i = 0; i < tmp_citys.size(); i++) {
				QueryOptions city = tmp_citys.get(i);
				values.put("sort_id", city.getSortId());
				int row = cr.update(uri, values, "_id=?", new String[] { String
						.valueOf(city.getId()) });
				Logger.d(TAG, "update city sort, "
								+ "_id=%d, name:%s, cityId:%s, sort_id:%d, row:%d",
						city.getId(), city.getCityName(),
						city.getCityId(), city.getSortId(), row);
			}
			// The manager's cache is refreshed after every row is written, so the next getCityList
			// returns the new order.
			mWeatherManager.refreshCityCache();
			// Setting this on the worker makes a later back or city tap post CITY_LIST_CHANGED.
			mDatasetChanged = true;
			return null;
		}
	}

	/**
	 * It overrides dispatchMessage, so these messages are handled here. A SORT_CITIES message uses
	 * arg1 as the from position and arg2 as the to position. A SORT_SERVICE_DONE message posts
	 * CITY_LIST_CHANGED.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_SORT_CITIES:
				mDataService.submit(new SortCitiesTask(msg.arg1, msg.arg2),
						null, 1);
				break;
			case MSG_TYPE_SORT_SERVICE_DONE:
				EventBus.getDefault().post(new BusEvent(BusEventType.CITY_LIST_CHANGED));
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Shows the app's settings screen and applies each change as it happens. The activity itself
 * handles preference changes and clicks: switch values are written straight to the default shared
 * preferences and then drive alarm scheduling and notification broadcasts. A temperature unit
 * change is also written to a content provider, and for older target SDKs to a separate shared
 * preferences file, before a delayed broadcast refreshes the two widget classes.
 * refreshPreferences reloads the displayed state from storage on every resume, and a unit change
 * sets a flag that makes leaving the screen post an event on the default EventBus.
 */
package com.bravimex.weathergo;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weathergo.appwidget.WeatherTransparentWidget;
import com.bravimex.weathergo.appwidget.WeatherWidget;
import com.bravimex.weathergo.config.AppConfig;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.event.BusEvent;
import com.bravimex.weathergo.event.BusEventType;
import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.StatusBarTint;
import com.bravimex.weathergo.preference.CustomSwitchPreference;
import com.bravimex.weathergo.stats.StatsReporter;
import com.bravimex.weathergo.tips.AlarmScheduler;
import com.common.upgrade.core.UpgradeManager;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {

	private PreferenceCategory rootCategory;
	private SwitchPreference notificationPref;
	/**
	 * Package-private, unlike the other preference fields, so other classes in this package can
	 * reach it directly.
	 */
	ListPreference temperaturePref;
	private SwitchPreference autoUpdatePref;
	private SwitchPreference tipsPref;
	private SwitchPreference wifiUpdatePref;
	private Preference appUpgradePref;
	private Preference aboutUsPref;

	/**
	 * Holds the last no-network toast so that a new click cancels it before showing another.
	 */
	private Toast toast;
	private StatusBarTint statusBar;

	private AppConfig appConfig;
	/**
	 * Set only when the temperature unit changes; onBackPressed reads it to decide whether to post
	 * the bus event.
	 */
	private boolean settingsChanged;
	/**
	 * Debounces widget refresh broadcasts after unit changes; it is created in onCreate on the
	 * main thread, so its messages are handled there.
	 */
	private WidgetUpdateHandler widgetUpdateHandler;

	private Preference.OnPreferenceClickListener preferenceClickListener = new SettingsPreferenceClickListener(this);
	private CustomSwitchPreference.SwitchChangeListener switchChangeListener = new SettingsSwitchChangeListener(this);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		statusBar = new StatusBarTint(this);
		statusBar.setEnabled(true);
		statusBar.setTintColor(getResources().getColor(R.color.actionbar_background));
		// The preferences must be inflated before findPreferences, which looks each one up by key
		// and registers listeners on it.
		addPreferencesFromResource(R.xml.preference_settings);
		appConfig = AppConfig.getInstance(this);
		findPreferences();
		// It exists before the user can change any preference, since saveTemperatureUnit posts to
		// it.
		widgetUpdateHandler = new WidgetUpdateHandler();
		settingsChanged = false;
		CommonUtils.setLightStatusBar(this, true);

		ListView lv = getListView();
		if (lv != null){
			Logger.log("WANG", "lv = " + lv + "lv.getLeft() = " + lv.getLeft() + "lv.getPaddingLeft() = " + lv.getPaddingLeft());
			// Removes left and right padding. Top and bottom padding are kept.
			lv.setPadding(0, lv.getPaddingTop(),0,lv.getPaddingBottom());
			lv.setFooterDividersEnabled(false);
			// The same footer layout is added twice, stacking two footer rows below the last
			// preference.
			lv.addFooterView(getLayoutInflater().inflate(R.layout.settings_footer, null));
			lv.addFooterView(getLayoutInflater().inflate(R.layout.settings_footer, null));
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the displayed values in line with storage each time the
		// screen returns to the foreground.
		refreshPreferences();
		StatsReporter.reportResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		// Lollipop and above use the standard up indicator; older versions get a custom action bar
		// view whose back image is wired to onClick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_up_back_5_0));
		} else {
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			View suggestion = getLayoutInflater().inflate(R.layout.settings_bar_container, null);
			TextView tv = (TextView) suggestion.findViewById(R.id.ab_text);
			ImageView imageView = (ImageView) suggestion.findViewById(R.id.ab_up_back);
			imageView.setBackgroundResource(R.drawable.actionbar_up_back_5_0);
			tv.setTextColor(Color.WHITE);
			tv.setText(R.string.settings);
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM));
			bar.setCustomView(suggestion);
			suggestion.findViewById(R.id.actionbar_up_back).setOnClickListener(this);
		}
	}

	/**
	 * Every key must exist in preference_settings, because each result is cast and then used
	 * without a null check.
	 */
	private void findPreferences() {
		rootCategory = (PreferenceCategory) findPreference("settings_root");
		notificationPref = (SwitchPreference) findPreference("settings_notification");
		temperaturePref = (ListPreference) findPreference("settings_temperature_unit");
		wifiUpdatePref = (SwitchPreference) findPreference("settings_wifi_update");
		autoUpdatePref = (SwitchPreference) findPreference("settings_auto_update");
		tipsPref = (SwitchPreference) findPreference("settings_tips");
		appUpgradePref = findPreference("settings_app_upgrade");
		aboutUsPref = findPreference("settings_about_us");
		// The two clickable entries route to onPreferenceClick; the four switches and the unit
		// list route to onPreferenceChange.
		appUpgradePref.setSummary(CommonUtils.getAppVersion(this));
		appUpgradePref.setOnPreferenceClickListener(this);
		aboutUsPref.setSummary("feedback@weather-app.example");
		aboutUsPref.setOnPreferenceClickListener(this);

		notificationPref.setOnPreferenceChangeListener(this);
		temperaturePref.setOnPreferenceChangeListener(this);
		wifiUpdatePref.setOnPreferenceChangeListener(this);
		autoUpdatePref.setOnPreferenceChangeListener(this);
		tipsPref.setOnPreferenceChangeListener(this);
	}

	/**
	 * Writes the unit, then schedules the widget refresh. The shared preferences copy is written
	 * only when the target SDK is below M; the provider write happens for every target.
	 */
	private void saveTemperatureUnit(String value) {
		int targetVersion = getApplicationInfo().targetSdkVersion;
		if (targetVersion < Build.VERSION_CODES.M) {
			SharedPreferences unitProp = getSharedPreferences("unit_preferences", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = unitProp.edit();
			editor.putString("settings_temperature_unit", value);
			editor.commit();
		}
		saveTemperatureToProvider(value);

		// Removing a pending message before queuing a new one debounces rapid changes: two changes
		// 200 ms apart produce a single refresh 500 ms after the second one.
		widgetUpdateHandler.removeMessages(1001);
		widgetUpdateHandler.sendEmptyMessageDelayed(1001, 500);
	}

	/**
	 * Keeps a single settings row in the provider. It reads the _id of the first row, then updates
	 * that row, or inserts a new one when the query returns null or no rows, and returns whether a
	 * row was inserted or updated.
	 */
	private boolean saveTemperatureToProvider(String value) {
		boolean result = false;
		Uri uri = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(uri, null, null, null, null);
		int id = -1;
		if (c != null) {
			if ((c.getCount() > 0) && c.moveToFirst()) {
				id = c.getInt(c.getColumnIndex("_id"));
			}
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("temp_unit", value);
		if (id == -1) {
			try {
				uri = cr.insert(uri, cv);
				// An exception during insert is printed and leaves the result false.
				result = (uri != null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The selection matches only the row found above, by its _id.
			int count = cr.update(uri, cv, "_id=" + id, null);
			result = count > 0;
		}
		return result;
	}

	/**
	 * Always returns true, so the framework also stores the new value for the preference itself.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Logger.log("SettingsActivity", "onPreferenceChange");
		// Compared by identity with the instance found in findPreferences.
		if (temperaturePref == preference) {
			Context context = getApplicationContext();
			String value = String.valueOf(newValue);
			temperaturePref.setSummary(TemperatureFormatter.formatUnitSummary(context, value));
			temperaturePref.setValue(value);
			Logger.log("SettingsActivity", "TemperatureUnit: Value = " + value);
			// When unit changed, refresh the notification.
			sendUpdateBroadcast();
			// Save preference to backup provider.
			saveTemperatureUnit(value);
			refreshPreferences();
			// Only this branch marks settings as changed, so toggling a switch alone never
			// triggers the back-press event.
			settingsChanged = true;
		}
		// SwitchPreference values arrive as Boolean, which the casts below rely on; each toggle is
		// committed at once under its own key.
		if (preference != null && preference instanceof SwitchPreference) {
			SharedPreferences sp = getPreferenceManager().getSharedPreferences();
			SharedPreferences.Editor editor = sp.edit();
			String key = preference.getKey();
			Logger.log("SettingsActivity", "onPreferenceChange, key:" + key + ", isChecked:" + ((Boolean) newValue).booleanValue());
			editor.putBoolean(key, (Boolean) newValue);
			// The commit happens before the scheduling below, so any of those calls that reads
			// these preferences sees the new value.
			editor.commit();
			// Turning notifications on schedules the weather alarm; turning them off cancels it
			// and sends the cancel broadcast.
			if ("settings_notification".equals(key)) {
				if (((Boolean) newValue).booleanValue()) {
					AlarmScheduler.getInstance(this).scheduleWeatherAlarm();
				} else {
					AlarmScheduler.getInstance(this).cancelWeatherAlarm();
					sendCancelBroadcast();
				}
			}
			if ("settings_auto_update".equals(key)) {
				// Any toggle of auto update, whether on or off, restarts auto update with a null
				// city.
				CommonUtils.startAutoUpdateWithCity(getApplicationContext(), null);
			} else if ("settings_tips".equals(key)) {
				if (((Boolean) newValue).booleanValue()) {
					tipsPref.setSummary(getString(R.string.pref_switch_on));
				} else {
					tipsPref.setSummary(getString(R.string.pref_switch_off));
				}
			}
			// Both switches feed one decision: if any reminder is still enabled, the forecast
			// alarm is scheduled; otherwise the alert and forecast alarms are both cancelled.
			if ("settings_auto_update".equals(key) || "settings_tips".equals(key)) {
				AlarmScheduler schedule = AlarmScheduler.getInstance(this);
				if (TemperatureFormatter.isAnyReminderEnabled(this)) {
					schedule.scheduleForecastAlarm();
				} else {
					schedule.cancelAlertAlarm();
					schedule.cancelForecastAlarm();
				}
			}
		}
		return true;
	}

	/**
	 * Pulls every displayed value back from storage; the tips switch and its summary default to on
	 * when its key has never been written.
	 */
	private void refreshPreferences() {
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		Context context = getApplicationContext();

		notificationPref.setChecked(TemperatureFormatter.isNotificationEnabled(pref));
		temperaturePref.setValue(TemperatureFormatter.getTemperatureUnit(context));
		temperaturePref.setSummary(TemperatureFormatter.getUnitSummary(context));
		wifiUpdatePref.setChecked(TemperatureFormatter.isWifiUpdateEnabled(pref));
		autoUpdatePref.setChecked(TemperatureFormatter.isAutoUpdateEnabled(context));
		boolean isTips = pref.getBoolean("settings_tips", true);
		tipsPref.setChecked(isTips);
		if (isTips) {
			tipsPref.setSummary(getString(R.string.pref_switch_on));
		} else {
			tipsPref.setSummary(getString(R.string.pref_switch_off));
		}
	}

	/**
	 * Package-private so other classes in this package can send the notification refresh
	 * broadcast; a unit change also calls it.
	 */
	final void sendUpdateBroadcast() {
		Logger.log("SettingsActivity", "sendNotification");
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		sendBroadcast(intent);
	}

	private void sendCancelBroadcast() {
		Intent i = new Intent();
		i.setAction("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST");
		sendBroadcast(i);
	}

	@Override
	public void onBackPressed() {
		// The event is posted only after a unit change during this visit, and the screen closes
		// either way.
		if (settingsChanged) {
			EventBus.getDefault().post(new BusEvent(BusEventType.fromCode(10000)));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Reached only from the custom action bar used below Lollipop, the only place where
			// this listener is set.
			case R.id.actionbar_up_back: {
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				// Returning true marks the home item handled, so the superclass is not called for
				// it.
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Without a network, any preference click shows the network toast and replaces one still
		// on screen; the about-us entry still opens the email composer below regardless.
		Context context = getApplicationContext();
		if (CommonUtils.isNetworkAvailable(context)) {
			if ("settings_app_upgrade".equals(preference.getKey())) {
				String appFriendlyName = getResources().getString(R.string.app_name);
				// When newInstance returns null, no version check is made.
				UpgradeManager upgrade = UpgradeManager.newInstance(this, "com.bravimex.weathergo", appFriendlyName);
				if (upgrade != null) {
					upgrade.askForNewVersion();
				}
			}
		} else {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, getString(R.string.toast_require_network_tip), Toast.LENGTH_SHORT);
			toast.show();
		}
		if ("settings_about_us".equals(preference.getKey())) {
			sendFeedbackEmail();
		}
		return true;
	}

	/**
	 * Opens an email composer through ACTION_SENDTO with a mailto URI and puts the app version in
	 * the body. Any failure to start it, such as no app handling the intent, is printed and
	 * ignored.
	 */
	private void sendFeedbackEmail() {
		try {
			String eaddr = "feedback@weather-app.example";
			String content = CommonUtils.getAppVersion(this);
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + eaddr));
			intent.putExtra(Intent.EXTRA_SUBJECT, "ApeWeather");
			intent.putExtra(Intent.EXTRA_TEXT, "From apeweather " + content + " " + "");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		settingsChanged = false;
	}

	/**
	 * Ignores the message contents and sends the same update action as explicit broadcasts to both
	 * widget classes, so only those two receivers get it.
	 */
	private class WidgetUpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setClassName(SettingsActivity.this, WeatherWidget.class.getName());
			intent.setAction("android.ape.weather.update");
			sendBroadcast(intent);

			Intent intentTrans = new Intent();
			intentTrans.setClassName(SettingsActivity.this, WeatherTransparentWidget.class.getName());
			intentTrans.setAction("android.ape.weather.update");
			sendBroadcast(intentTrans);
		}
	}
}

/*
 * Add-city screen with a grid of hot cities and a button that locates the device. The list reloads
 * on each resume through dataService2, where HotCityLoader produces it and HotCityResultCallback
 * receives it. Locating runs as a chain: onClick checks permissions, startLocating starts the
 * location service under a progress dialog, updateLocatedCity queries the located city's forecast,
 * and onWeatherResult saves it and posts a bus event. locating, pendingCity and the dialog are
 * shared along that chain, and fromMain picks the bus event.
 */
package com.bravimex.weathergo.ui.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.event.BusEvent;
import com.bravimex.weathergo.event.BusEventType;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.settings.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotCityFragment extends BaseFragment implements View.OnClickListener, LocationCallback2 {
    public static final String TAG = HotCityFragment.class.getName();

    CityAdapter cityAdapter;

    /**
     * City being located; updateLocatedCity marks it valid and onWeatherResult saves it.
     */
    CityInfo pendingCity;
    /**
     * Set by startLocating; while true, further locate clicks are ignored.
     */
    boolean locating = false;
    AsyncResult locateRequest;

    private GridView gridView;
    private boolean fromMain;
    private View searchView;
    private DataService dataService2;
    private BroadcastReceiver updateReceiver = new HotCityBroadcastReceiver(this);
    AsyncResult hotCityRequest;
    AsyncResult refreshRequest;

    public static HotCityFragment newInstance(boolean fromMain) {
        HotCityFragment fragment = new HotCityFragment();
        Bundle args = new Bundle();
        // The flag decides which bus event is posted after a city is located.
        args.putBoolean("is_from_main", fromMain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_hot_city_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, fromMain stays false.
            fromMain = args.getBoolean("is_from_main", false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataService2 = ((WeatherApplication)activity.getApplication()).getDataService();
        ActionBar actionBar = activity.getActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.addCity);
        }

        searchView = activity.findViewById(R.id.search);
        searchView.setFocusable(false);
        searchView.setOnClickListener(new HotCitySearchClickListener(this));

        View locatedView = activity.findViewById(R.id.located);
        View locatedIconView = activity.findViewById(R.id.located_icon);
        locatedView.setOnClickListener(this);
        locatedIconView.setOnClickListener(this);

        gridView = (GridView) activity.findViewById(R.id.hot_city);
        cityAdapter = new CityAdapter();
        gridView.setAdapter(cityAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
        intentFilter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        // Registered here and removed in onDestroy, so broadcasts keep arriving while the fragment
        // is stopped.
        context.registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, with needNetwork false.
        refreshHotCity(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.located:
            case R.id.located_icon:
                // Locating starts only when the group 1 permissions are already held; otherwise
                // this click only requests them.
                if (PermissionUtils.hasMissingPermissionsForGroup(context, 1)) {
                    PermissionUtils.requestPermissions(activity, 1);
                } else {
                    startLocating();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWeatherResult(int operation, int result, String rawData, WeatherInfo weatherInfo) {
        Logger.debug(TAG, "[onWeatherResult]requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]",
                operation, result, rawData, weatherInfo == null ? "null" : weatherInfo.getCityId(),
                weatherInfo == null ? "null" : weatherInfo.getCityName());
        // Only result 1000 for operation 4101 takes the locate path; everything else falls through
        // to HotCityResetRunnable.
        if (result == 1000 && operation == 4101) {
            if (weatherInfo != null
                    && !TextUtils.isEmpty(weatherInfo.getCityName()) && !TextUtils.isEmpty(weatherInfo.getCityId())) {
                boolean isNewCity;
                QueryOptions oldLocation = weatherManager.getLocatedCity();
                QueryOptions currentCity = weatherManager.getCurrentCity();
                // True when there is no current city, or when the current city is the previously
                // located one; for example, current id 3 and old located id 3 give true, so the
                // current city follows the new location. A current city with no old location gives
                // false.
                isNewCity = currentCity == null;
                if (currentCity != null && oldLocation != null) {
                    isNewCity = currentCity.getId() == oldLocation.getId();
                }
                // A non-empty return from updateCityWeather counts as saved; only then can the
                // current city move.
                if (!TextUtils.isEmpty(weatherManager.updateCityWeather(pendingCity, weatherInfo))) {
                    QueryOptions location = weatherManager.getLocatedCity();
                    Logger.debug(TAG, "located city:%s", location == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", location.getCityId(), location.getCityName()));
                    // 当前城市为空或与定位城市相同时，将定位城市设为当前城市
                    if (isNewCity && location != null) {
                        weatherManager.setCurrentCity(location.getId());
                    }
                }
                // 保存成功，发送事件
                if (fromMain) {
                    // The bus event and HotCityLocateRunnable follow whether or not
                    // updateCityWeather returned a value.
                    EventBus.getDefault().post(new BusEvent(BusEventType.CITY_LIST_CHANGED));
                } else {
                    EventBus.getDefault().post(new BusEvent(BusEventType.CITY_ADDED));
                }
                // Posted through handler so it runs on the main thread; the return skips the reset
                // runnable below.
                handler.post(new HotCityLocateRunnable(this));
                return;
            } else {
                Logger.debug(TAG, "[onWeatherResult]weatherInfo=%s, cityName=%s, cityId=%s",
                        weatherInfo == null ? "null" : weatherInfo,
                        weatherInfo == null ? "null" : weatherInfo.getCityName(),
                        weatherInfo == null ? "null" : weatherInfo.getCityId());
                //非正常情况：城市名称或者city id是空的，认为定位失败
                locating = false;
                dismissProgressDialog();
            }
        }
        // Every path other than a valid located forecast ends here, including a city with an empty
        // name or id.
        handler.post(new HotCityResetRunnable(this));
    }

    private void startLocating() {
        Logger.debug(TAG, "onLocateClick");
        //定位进行中时不可重复点击
        if(locating) {
            Logger.debug(TAG, "another thread is working~~~");
        } else {
            // Set before the network check, so a second click during the dialog is refused;
            // cleared again when there is no network.
            locating = true;
            if (CommonUtils.isNetworkAvailable(context)) {
                showProgressDialog(R.string.locating, new LocateCancelListener(this));
                startLocationService();
            } else {
                locating = false;
                showToast(1);
            }
        }
    }

    void refreshHotCity(boolean needNetwork) {
        Logger.debug(TAG, "refreshHotCity");
        // Runs HotCityLoader on dataService2 and passes its outcome to HotCityResultCallback.
        dataService2.submit(new HotCityLoader(this, needNetwork), new HotCityResultCallback(this), 1);
    }

    final void sendNotification(){
        Logger.info(TAG, "sendNotification");
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        context.sendBroadcast(notificationIntent);
    }

    private void startLocationService(){
        Logger.debug(TAG, "start located service");
        CommonUtils.startLocationUpdate(context, true);
    }

    final void stopLocationService(){
        Logger.debug(TAG, "stop located service");
        CommonUtils.stopLocationService(context);
    }

    void updateLocatedCity(CityInfo city, boolean needDismiss) {
        if (city != null && !TextUtils.isEmpty(city.getCityId())) {
            // pendingCity must already be set here, or this throws NullPointerException.
            pendingCity.setValid(true);
            String cityId = city.getCityId();
            Logger.info(TAG, "updateLocatedCity cityId=" + cityId);
            QueryOptions old = weatherManager.getLocatedCity();
            if (old != null) {
                Logger.debug(TAG, "old located city:%s, %s, new located cityId:%s", old.getCityId(), old.getCityName(), cityId);
                // Same city as the last location: nothing is queried, the flow ends as a success,
                // and the host activity closes when needDismiss is true.
                if (cityId.equals(old.getCityId())) {
                    locating = false;
                    dismissProgressDialog();
                    showToast(6);
                    if (fromMain) {
                        EventBus.getDefault().post(new BusEvent(BusEventType.CITY_LIST_CHANGED));
                    } else {
                        EventBus.getDefault().post(new BusEvent(BusEventType.CITY_ADDED));
                    }
                    if (getActivity() != null && needDismiss) {
                        getActivity().finish();
                    }
                    return;
                }
            }
            // A new city: its forecast is queried with this fragment as callback, so the flow
            // continues in onWeatherResult.
            locateRequest = weatherClient.queryForecast(cityId, this);
        } else {
            locating = false;
            //非正常情况：城市名称或者city id是空的，认为定位失败
            dismissProgressDialog();
            showToast(5);
        }
    }

    /**
     * Holds the row's name view so recycled rows skip findViewById.
     */
    private class ViewHolder{
        TextView cityNameView;
    }

    class CityAdapter extends BaseAdapter{
        final HotCityFragment fragment = HotCityFragment.this;
        private List<QueryOptions> cities;

        private CityAdapter(){
            cities = new ArrayList<>();
        }

        public void setCities(List<QueryOptions> cities){
            // Copies into the adapter's own list, so later changes to the caller's list don't show
            // until the next call; a null list throws.
            this.cities.clear();
            this.cities.addAll(cities);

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
            // Ids are positions, so they are not stable across setCities.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(null == convertView){
                convertView = LayoutInflater.from(context).inflate(R.layout.include_hot_city_item, null);
                holder = new ViewHolder();
                holder.cityNameView = (TextView) convertView.findViewById(R.id.city_name);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            QueryOptions city = cities.get(position);
            holder.cityNameView.setText(city.getCityName());
            // Listeners are rebuilt on every bind so a recycled row acts on the city it now shows.
            holder.cityNameView.setOnClickListener(new HotCityItemClickListener(this, city));
            holder.cityNameView.setOnLongClickListener(new HotCityItemLongClickListener(this, city));
            return convertView;
        }
    }

    /**
     * view must be a TextView, as its text size and text place the popup; a null or empty message
     * shows nothing.
     */
    void showHint(View view, String message) {
        if (message != null && !message.equals("")) {
            LinearLayout hintContainer = new LinearLayout(context);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            hintContainer.setLayoutParams(containerParams);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView hintView = new TextView(context);
            hintView.setBackground(context.getDrawable(R.drawable.ic_hint_background));
            hintView.setText(message);
            hintView.setTextColor(getResources().getColor(R.color.common_primary_text_color));
            hintView.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
            hintView.setLayoutParams(tvParams);
            hintContainer.addView(hintView);
            hintContainer.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int maxWidth = dpToPx(300);

            // Width is capped at 300 dp; narrower hints keep WRAP_CONTENT.
            int width = hintContainer.getMeasuredWidth() > maxWidth ? maxWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            final PopupWindow popupWindow = new PopupWindow(hintContainer, width, height);
            popupWindow.setAnimationStyle(R.style.Animation_Hint_Notice);
            // Focusable with outside touches enabled, the popup takes focus and a touch outside
            // closes it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(dw);
            //获取宽高
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point outSize = new Point();
            manager.getDefaultDisplay().getSize(outSize);
            //measure目标view的初始位置
            int [] location = {0, 0};
            view.getLocationInWindow(location);
            maxWidth = dpToPx(300);
            int hintWidth = hintContainer.getMeasuredWidth() > maxWidth ? maxWidth : hintContainer.getMeasuredWidth();
            Paint p = createTextPaint(((TextView)view).getTextSize());
            float textWidth = p.measureText(((TextView)view).getText().toString());
            Logger.debug(TAG, "text size:%f", textWidth);
            // The popup's right edge lands at the middle of the view's text, measured from the
            // view's left: view x 200, hint 150 px wide and text 80 px wide give x = 200 - 150 +
            // 40 = 90.
            int leftOffset = location[0] - hintWidth;
            // The popup's bottom sits a quarter of the view's height below the view's top: view y
            // 500, hint 60 px tall and view 40 px tall give y = 500 - 60 + 10 = 450.
            int topOffset = location[1] - hintContainer.getMeasuredHeight() + view.getHeight() / 4;
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int)textWidth / 2 + leftOffset, topOffset);
        }
    }

    private int dpToPx(int dp) {
        // Truncates: 3 dp at density 1.5 is 4.5, returned as 4 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Paint sized like the view's text, so measureText gives the text's width at that size.
     */
    private Paint createTextPaint(float fontSize) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        return p;
    }
}

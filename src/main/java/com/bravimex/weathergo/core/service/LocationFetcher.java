/*
 * Obtains a device position through Android's LocationManager and reports it, wrapped in a
 * CityInfo, to a LocationCallback. startLocating resets the attempt count and calls doLocation,
 * which requests updates with this object as listener; the first onLocationChanged reports the
 * position and removes them. A lost status or disabled provider instead posts LocationRetryTask 30
 * minutes later, and that task reads the package fields callback, attemptCount and maxAttempts.
 * Results raised while callback is null are dropped, so setCallback belongs before startLocating.
 */
package com.bravimex.weathergo.core.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback;
import com.bravimex.weathergo.core.service.log.Logger;

/**
 * 地点定位器
 */
public class LocationFetcher implements LocationListener {

	private final static String TAG = LocationFetcher.class.getName();

	private static volatile LocationFetcher instance = null;
	
	private LocationManager locationManager;
	
	private Context context;
	
	/**
	 * new Handler() binds to the Looper of the thread that first builds the singleton, so delayed
	 * retries and their doLocation calls run on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable retryTask = new LocationRetryTask(this);
	
	LocationCallback callback;
	int attemptCount;
	int maxAttempts;
	
	private LocationFetcher(Context context) {
		this.context = context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		this.maxAttempts = 0;
		this.attemptCount = 0;
	}

	/**
	 * 返回LocationFetcher单例对象
	 * @param context Context对象
	 */
	public static LocationFetcher getInstance(Context context) {
		// Only the first call's Context is kept; later calls return the same instance whatever
		// Context they pass.
		if (instance == null) {
			synchronized (LocationFetcher.class) {
				if (instance == null) {
					instance = new LocationFetcher(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 启动定位
	 * @param doRetry 是否重试
	 */
	public void startLocating(boolean doRetry) {
		// Resetting here gives each new locating round its full attempt budget; retries call
		// doLocation directly and keep counting.
		attemptCount = 0;
		doLocation(doRetry);
	}
	
	/**
	 * 停止定位
	 */
	public void stopUpdates() {
		locationManager.removeUpdates(this);
	}

	/**
	 * 设置定位回调对象
	 * @param callback 定位回调对象
	 */
	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Counts one attempt, then picks a provider and recomputes the limit: network allows 5
	 * attempts, GPS 3, neither 0 with an immediate -1003. Example: with network on, attempts 1 to
	 * 5 can run; after the fifth, a retry finds 5 < 5 false and reports failure.
	 */
	final void doLocation(boolean doRetry) {
		String providerName = null;
		attemptCount++;

		boolean networkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (networkAvailable) {
			Logger.logFormat(TAG, "[doLocation]provider = NETWORK_PROVIDER");
			maxAttempts = 5;
			providerName = LocationManager.NETWORK_PROVIDER;
		} else if (gpsAvailable) {
			Logger.logFormat(TAG, "[doLocation]provider = GPS_PROVIDER");
			maxAttempts = 3;
			providerName = LocationManager.GPS_PROVIDER;
		} else {
			Logger.logFormat(TAG, "[doLocation]both NETWORK_PROVIDER and GPS_PROVIDER cannot enabled!");
			maxAttempts = 0;
			if (callback != null) {
				callback.onLocatedResult(4102, -1003, "provider is null", null);
			}
		}
		if (providerName != null) {
			try {
				// At most one update per 60 s or 200 m. A thrown exception is reported as a failed
				// location.
				locationManager.requestLocationUpdates(providerName, 60000/*60sec*/,
						200/*200meter*/, this);
				Logger.logFormat(TAG, "requestLocationUpdates~~~");
			} catch (SecurityException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onLocatedResult(4102, -1003, e.getMessage(), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onLocatedResult(4102, -1003, e.getMessage(), null);
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Logger.logFormat(TAG, "[onLocationChanged]lat:%f, long:%f, provider:%s, ", latitude, longitude, location.getProvider());
		if (callback != null) {
			int error = 1000;
			String message = "OK";
			CityInfo cityInfo = null;
			// Such a fix yields error -1003 with a null CityInfo instead of coordinates.
			if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
				error = -1003;
				message = "Latitude and longitude value is incorrect";
			} else {
				cityInfo = new CityInfo();
				cityInfo.setLatitude(String.valueOf(latitude));
				cityInfo.setLongitude(String.valueOf(longitude));
			}
			callback.onLocatedResult(4102, error, message, cityInfo);
		}
		// Runs even with no callback, so the listener is removed after the first fix either way.
		stopUpdates();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Logger.logFormat(TAG, "[onStatusChanged]provider:%s, status:%d", provider, status);
		switch (status) {
		/** Constant used for the status argument of #onStatusChanged to indicate that the provider is out of service */
		case LocationProvider.OUT_OF_SERVICE:
		/** Constant used for the status argument of #onStatusChanged to indicate that the provider is temporarily unavailable but is expected to be back shortly */
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			// 30*60*1000 = 1,800,000 ms; with updates stopped, no fix arrives until the retry
			// re-requests them or startLocating is called again.
			handler.postDelayed(retryTask, 30*60*1000);
			stopUpdates();
			break;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.logFormat(TAG, "[onProviderEnabled]provider:%s", provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.logFormat(TAG, "[onProviderDisabled]provider:%s", provider);
		// Same 30-minute retry as a lost status; if both providers are still off then, doLocation
		// sets the limit to 0 and reports -1003.
		handler.postDelayed(retryTask, 30*60*1000);
		stopUpdates();
	}

}

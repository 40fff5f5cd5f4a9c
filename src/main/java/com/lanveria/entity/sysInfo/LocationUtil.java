/*
 * Reads the device location and saves the longitude and latitude twice: to GameSetting and to
 * Lua's system_info dict. Call getLocation to save the last known fix and then receive updates
 * through the shared listener, and destroy to unregister that listener.
 */
package com.lanveria.entity.sysInfo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

/**
 * 地理位置：取到位置后存进GameSetting和system_info
 */
public class LocationUtil {
	/**更新的最短间隔（毫秒）和最小距离（米）**/
	private static final long MIN_TIME = 60000;
	private static final float MIN_DISTANCE = 100;

	private LocationManager locationManager;
	/**
	 * Only onLocationChanged acts. Provider status changes are ignored, so a disabled provider
	 * just stops sending updates.
	 */
	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			saveLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUtil(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**用网络定位，没有时用GPS，先取最近一次的位置，再等更新**/
	public void getLocation() {
		String provider = null;
		// The network provider is preferred when both are on. With neither enabled, nothing is
		// saved or registered.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			return;
		}
		// Saving the cached fix first gives Lua a value at once. It may be null when the provider
		// has never had a fix.
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null) {
			saveLocation(last);
		}
		// Updates come at most once a minute, and only after moving 100 m. The listener runs on
		// the calling thread's looper, so call this from a thread with a looper, such as the main
		// thread.
		locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
	}

	/**停止更新**/
	public void destroy() {
		// Unregisters the listener passed to requestLocationUpdates. Saved values stay as they
		// are.
		locationManager.removeUpdates(listener);
	}

	private void saveLocation(Location location) {
		final String lon = String.valueOf(location.getLongitude());
		final String lat = String.valueOf(location.getLatitude());
		GameSetting.putString(GameSetting.LONGITUDE, lon);
		GameSetting.putString(GameSetting.LATITUDE, lat);
		// GameSetting is written at once on the calling thread, but the Lua dict is written later
		// on the Lua thread. The coordinates are decimal strings, for example "121.47".
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string(HandMachine.kSystemInfo, HandMachine.kLongitude, lon);
				AppActivity.dict_set_string(HandMachine.kSystemInfo, HandMachine.kLatitude, lat);
			}
		});
	}
}

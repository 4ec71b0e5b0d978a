// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.mapapi.location), written
// from the app's callers: hands everything on to Android's LocationManager.
package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private final LocationManager mLocationManager;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return mLocationManager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
		mListeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
		mListeners.remove(listener);
	}

	/**
	 * Stops every listener still registered through this proxy.
	 */
	public void destory() {
		for (LocationListener listener : mListeners) {
			mLocationManager.removeUpdates(listener);
		}
		mListeners.clear();
	}
}

/*
 * Registers itself with a location manager proxy on behalf of a caller's listener and forwards
 * each location callback to that listener while one is set. startListening stores the listener and
 * subscribes to the chosen providers. stopListening unregisters, destroys the manager and drops
 * the listener.
 */
package cn.jalvetix.matrix.model.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import cn.jalvetix.matrix.MatrixApplication;

import com.amap.mapapi.location.LocationManagerProxy;

import java.util.List;

public class LocationListenerProxy implements LocationListener {

	private LocationListener mListener = null;
	private LocationManagerProxy mLocationManager;
	
	public LocationListenerProxy(LocationManagerProxy pLocationManager){
		mLocationManager = pLocationManager;
	}
	public boolean startListening(LocationListener pListener, long pUpdateTime, float pUpdateDistance) throws Exception{
		boolean result = false;
		mListener = pListener;
		
		List<String> list = mLocationManager.getProviders(true);
		// Providers named gps or network are requested in both branches; lbs is added only when
		// getGPSProviderStatus returns false. The result is true once any provider is registered.
		for (String provider : list) {
			if (MatrixApplication.getGPSProviderStatus()) {
				if ("gps".equals(provider)
						|| "network".equals(provider)) {
					result = true;
					mLocationManager.requestLocationUpdates(provider,
							pUpdateTime, pUpdateDistance, this);
				}
			} else {
				if ("gps".equals(provider)
						|| "lbs".equals(provider)
						|| "network".equals(provider)) {
					result = true;
					mLocationManager.requestLocationUpdates(provider,
							pUpdateTime, pUpdateDistance, this);
				}
			}
		}
		return result;
	}
	
	public void stopListening(){
		mLocationManager.removeUpdates(this);
		// The manager given to the constructor is destroyed here, not only unregistered.
		mLocationManager.destory();
		mListener = null;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Callbacks that arrive after stopListening find mListener null and are dropped.
		if (mListener != null){
			mListener.onLocationChanged(location);
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		if (mListener != null){
			mListener.onProviderDisabled(provider);
		}
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		if (mListener != null){
			mListener.onProviderEnabled(provider);
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (mListener != null){
			mListener.onStatusChanged(provider, status, extras);
		}
	}
}

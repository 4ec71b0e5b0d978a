/*
 * Declares provider lookup and the starting and stopping of location updates for a listener, with
 * time and distance thresholds.
 */
package cn.jalvetix.matrix.model.map;

import android.location.Criteria;
import android.location.LocationListener;

import java.util.List;

/**
 * 区域服务接口
 */
public interface LocationServiceWrapper {
	public String getBestProvider(Criteria criteria, boolean enableOnly);
	public List<String> getAllEnabledProvider();
	public void startLocationUpdates(String provider, long updateTime, float updateDistance, LocationListener listener);
	public void stopLocationUpdates(LocationListener listener);
}

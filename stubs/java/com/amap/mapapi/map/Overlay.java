// Stand-in for the AMap map SDK's Overlay (com.amap.mapapi.map), written from the app's callers:
// a layer the MapView draws and offers taps and touches to.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {

	/**
	 * The MapView calls this twice per frame: first with shadow true, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true when the tap was handled, so that overlays below do not see it
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * @return true when the event was consumed, so that the map does not pan
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}

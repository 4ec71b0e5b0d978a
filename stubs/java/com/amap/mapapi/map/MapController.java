// Stand-in for the AMap map SDK's MapController (com.amap.mapapi.map), written from the app's
// callers: moves and zooms its MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/**
	 * The stand-in moves at once instead of animating.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/**
	 * @return the zoom level set, clamped to 3..18
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	/**
	 * Zooms so that a span of this many micro-degrees fits into the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}

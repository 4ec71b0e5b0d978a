// Stand-in for the AMap map SDK's MapActivity (com.amap.mapapi.map), written from the app's
// callers: a plain Activity that hosts a MapView.
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/**
	 * Whether the screen shows a route; the stand-in map draws none.
	 */
	protected abstract boolean isRouteDisplayed();
}

// Stand-in for the AMap map SDK's MapView (com.amap.mapapi.map), written from the app's callers:
// a plain View (no tiles) that keeps its overlays, centre and zoom level, maps points to pixels
// linearly around its centre, draws its overlays, pans when dragged and hands taps to its
// overlays (top one first).
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new LinearProjection();
	// 默认中心：北京
	private GeoPoint mCenter = new GeoPoint(39904200, 116407400);
	private int mZoom = 12;
	private boolean mSatellite;
	private boolean mStreetView;
	private boolean mTraffic;
	private boolean mBuiltInZoomControls;

	private float mDownX, mDownY;
	private GeoPoint mDownCenter;
	private boolean mDragging;
	private final int mTouchSlop;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * This flag and the other three below are only stored and never read. Unlike the SDK's
	 * MapView, no satellite, street-view or traffic layer is shown, and no built-in zoom buttons
	 * appear.
	 */
	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public void setStreetView(boolean on) {
		mStreetView = on;
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	void setCenter(GeoPoint center) {
		if (center != null) {
			mCenter = center;
			invalidate();
		}
	}

	int setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return mZoom;
	}

	/**
	 * Picks the largest zoom level at which the spans (micro-degrees) fit into the view.
	 */
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0) {
			return;
		}
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (Math.abs(latSpanE6) / 1E6 * pixelsPerDegree(zoom) > viewHeight()
				|| Math.abs(lonSpanE6) / 1E6 * pixelsPerDegree(zoom) > viewWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}

	/** 256 pixels cover the whole 360 degrees at zoom 0, and each level doubles that. */
	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(234, 230, 223));
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Only single-pointer events are read, so there is no pinch zoom, which the SDK's MapView
	 * offers.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownCenter = mCenter;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDownCenter == null) {
				return true;
			}
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				double ppd = pixelsPerDegree(mZoom);
				setCenter(new GeoPoint((int) (mDownCenter.getLatitudeE6() + dy / ppd * 1E6),
						(int) (mDownCenter.getLongitudeE6() - dx / ppd * 1E6)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				boolean handled = false;
				for (int i = overlays.size() - 1; i >= 0 && !handled; i--) {
					handled = overlays.get(i).onTap(p, this);
				}
				if (!handled) {
					performClick();
				}
				invalidate();
			}
			mDownCenter = null;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDownCenter = null;
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Linear (equirectangular) projection around the view's centre at the current zoom level.
	 */
	private class LinearProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// Latitude is scaled the same as longitude, unlike the SDK's Mercator tiles, so
			// positions away from the centre drift from where a real map would put them.
			double ppd = pixelsPerDegree(mZoom);
			out.x = (int) Math.round(viewWidth() / 2.0
					+ (in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * ppd);
			out.y = (int) Math.round(viewHeight() / 2.0
					- (in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * ppd);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree(mZoom);
			int lonE6 = (int) Math.round(mCenter.getLongitudeE6() + (x - viewWidth() / 2.0) / ppd * 1E6);
			int latE6 = (int) Math.round(mCenter.getLatitudeE6() - (y - viewHeight() / 2.0) / ppd * 1E6);
			return new GeoPoint(latE6, lonE6);
		}
	}
}

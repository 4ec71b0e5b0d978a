package cn.jalvetix.matrix.model.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a rough class to show Indicator in the map. 
 */

public class IndicatorOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList;
	private boolean mChangable;
	private boolean mNeedShadow = true;
	private Drawable mMarker;
	
	/**
	 * Holds at most one marker. When changable, a press held for 500ms without moving posts the
	 * pressed GeoPoint to the long-press handler.
	 */
	public IndicatorOverlay(Drawable marker) {
		super(marker);
		mMarker = marker;
		mChangable = false;
		mTimer = new Timer();
		mTask = new MoveToPoint();
		mGeoList = new ArrayList<OverlayItem>();
	}

	public void setNeedShadow(boolean needShadow) {
		mNeedShadow = needShadow;
	}
	
	public void setChangable(boolean changable) {
		this.mChangable = changable;
	}

	public void setOnIndicatorChangedListener(OnIndicatorChangedListener listener) {
		this.mListener = listener;
	}

	public interface OnIndicatorChangedListener {
		public boolean OnTap(GeoPoint p, MapView mapView);
		public void OnIndicatorChanged(GeoPoint p);
	}

	private OnIndicatorChangedListener mListener;
	
	/**
	 * Replaces any previous marker with exactly one item. populate() must follow the list change.
	 */
	public void setData(GeoPoint point) {
		mGeoList.clear();
		mGeoList.add(new OverlayItem(point, "", ""));
		populate();
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			if (mNeedShadow){
				boundCenterBottom(mMarker);
				super.draw(canvas, mapView, shadow);
			}
		} else {
			// Without a shadow the marker is centred on the point instead of standing on it.
			if(mNeedShadow){
				boundCenterBottom(mMarker); 
			}
			else{
				boundCenter(mMarker);
			}
			super.draw(canvas, mapView, shadow);
		}
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	/**
	 * Handler call test as time is going which manage the on-long-press event
	 */
	private Handler mOnPress;
	Point mLastPoint;
	GeoPoint mLastPressed;
	long mLastPressedTime;
	Timer mTimer;
	MoveToPoint mTask;
	final int STD_TIME = 500;
	int mTouchState = 0;
	
	//Limit in duration of moving, which is used to judge whether the touch event 
	//contains long-down-moving
	long TIME_LEN = STD_TIME;

	// Limit in distance of moving, which is used to judge whether the touch event 
	// contains down-moving-long-moving-up
	final int LIMIT_DISTANCE=20;
	
	/**
	 * 
	 * @param h 
	 * 		Message to start after long-press-event in certain 500ms.
	 * 		The handler is via on the map with a message of which the 
	 * 		this overlay get the locate point to.  
	 */
	public void setOnLongPressHandler(Handler h) {
		mOnPress = h;
	}

	class MoveToPoint extends TimerTask {
		public boolean idle = true;
		
		@Override
		public void run() {
			// Sends what=0 with mLastPressed as obj. The task is posted through mOnPress, so it
			// runs on that handler's thread.
			IndicatorOverlay.this.mOnPress.sendMessage(
					IndicatorOverlay.this.mOnPress.obtainMessage(0, 
							IndicatorOverlay.this.mLastPressed));
		}
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/**
	 * By now, we just consider the long pressing behavior
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		boolean v = false;
		// Only in the non-changable case does the superclass see touches. Otherwise v stays false.
		if (mChangable == false) {
			v = super.onTouchEvent(event, mapView);
		}
		else{
			// a rough handler of on-long-pressed event which must be 500ms long.
			switch(event.getAction()) {
			// setOnLongPressHandler must be called before touches arrive while changable, since
			// every branch uses mOnPress.
			case MotionEvent.ACTION_DOWN:
				/* If it is at the multi-touch state just cancel set */
				if(event.getPointerCount() > 1){
					mLastPressedTime = -1L * STD_TIME;
					mTask.idle = true;
					mOnPress.removeCallbacks(mTask);
					break;
				}
				mLastPressedTime = System.currentTimeMillis();
				// At most one long-press task is queued at a time.
				if(mTask.idle) {
					mTask.idle = false;
					mOnPress.postDelayed(mTask, TIME_LEN);
					Projection pro = mapView.getProjection();
					if (mLastPoint == null)
						mLastPoint = new Point();
					mLastPoint.x = (int)event.getX();
					mLastPoint.y = (int)event.getY();
					mLastPressed = pro.fromPixels((int) event
							.getX(), (int) event.getY());
				}

				break;
			case MotionEvent.ACTION_MOVE:
				/* Judge whether action move is included */
				if(mLastPoint != null)
				if (Math.abs(mLastPoint.x - (int)event.getX()) > LIMIT_DISTANCE ||
						Math.abs(mLastPoint.y - (int)event.getY()) > LIMIT_DISTANCE) {
					mTouchState |= 0x02;
					mTask.idle = true;
					mOnPress.removeCallbacks(mTask);	
					mLastPoint = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				long t = System.currentTimeMillis();
				// mTouchState bit 0x01 marks a press longer than STD_TIME, and 0x02 marks
				// movement. A short press resets both.
				if ((t-mLastPressedTime) > STD_TIME) {
					mTouchState |= 0x01;
				} else {
					mTouchState = 0;
				}
				mTask.idle = true;
				mOnPress.removeCallbacks(mTask);
				mLastPoint = null;
				break;
			}
		}
		return v;
	}
	
}

/*
 * Draws a list of point-of-interest records on a map as pin markers, each with a text label, and
 * turns taps into selection callbacks. setData converts each record's string coordinates into
 * microdegree GeoPoints held in mGeoList. populate then lets the ItemizedOverlay superclass read
 * them back through size and createItem. draw paints every pin and label, then passes the focused
 * item to the subclass's drawFocusItem while mSelected is set. Tapping a pin selects it and
 * reports it with isItemClick true; a later tap inside mSelectRect reports the selected item again
 * with isItemClick false and clears the selection.
 */
package cn.jalvetix.matrix.model.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.MTPoiItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public abstract class PoiOverlay<E extends MTPoiItem> extends ItemizedOverlay<PoiOverlayItem> {
	
	protected List<PoiOverlayItem> mGeoList;
	protected BitmapDrawable mMarker;
	
	protected PoiItemAdapter<E> mPoiAdapter;
	protected Context mContext;
	protected OnClickOverlayListener mListener;
	/**
	 * True from a pin tap until the next map tap or setData; draw and onTap(GeoPoint) act on the
	 * focus only while it holds.
	 */
	protected boolean mSelected;
	protected int mLastFocus;
	/**
	 * Screen rectangle of the selected item's callout. This class never assigns it, but
	 * onTap(GeoPoint) reads it whenever mSelected is true, so it must be set by then.
	 */
	protected Rect mSelectRect;
	protected Drawable mTip;
	protected Drawable mAvailAbleOrder;

	@Override
	protected PoiOverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	public void setOnClickItemListener(OnClickOverlayListener listener) {
		mListener = listener;
	}
	
	/**
	 * isItemClick is true when the pin itself was tapped and false when the tap landed inside
	 * mSelectRect of the already selected item.
	 */
	public interface OnClickOverlayListener<E extends MTPoiItem> {
		public void onClickItem(GeoPoint point, E item, boolean isItemClick);
	}
	
	/**
	 * constructor
	 * @param drawable
	 */
	public PoiOverlay(Context context, BitmapDrawable drawable) {
		super(drawable);
		mContext = context;
		mMarker = drawable;
		mAvailAbleOrder = context.getResources().getDrawable(R.drawable.tag_book);
		mGeoList = new ArrayList<PoiOverlayItem>();
		mTip = context.getResources().getDrawable(R.drawable.tip_bg);
	}

	/**
	 * add overlay item
	 * @param poi
	 * @param index
	 * @return
	 */
	protected boolean add(MTPoiItem poi, int index) {
		boolean ret;
		// Returns false without adding when either coordinate string is null or fails to parse,
		// because the exception is caught here.
		try {
			String tmpLon = poi.getLongitude();
			String tmpLat = poi.getLatitude();
			if (tmpLon != null && tmpLat != null) {
				double lon = Double.valueOf(poi.getLongitude());
				double lat = Double.valueOf(poi.getLatitude());
				// GeoPoint takes integer microdegrees: a latitude of 39.9 becomes 39900000, and
				// the cast truncates toward zero.
				GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
				PoiOverlayItem item = new PoiOverlayItem(point, poi);
				mGeoList.add(item);
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * set data
	 * @param poiResults data
	 */
	public void setData(PoiItemAdapter<E> poiResults) {
		// Clearing first makes each call replace the previous markers, and the selection is
		// dropped along with them.
		mGeoList.clear();
		mSelected = false;
		if(poiResults != null) {
			mPoiAdapter = poiResults;
			int cntItem = mPoiAdapter.size();
			List<E> itemList = mPoiAdapter.getList();
			for (int i = 0; i < cntItem; i++) {
				MTPoiItem poiItem = itemList.get(i);
				// Records at exactly 0 latitude or longitude never become markers.
				if (poiItem.getLatAsDouble() != 0 && poiItem.getLonAsDouble() != 0) {
					add(itemList.get(i), i);
				}
			}
			// The superclass only sees mGeoList through populate, so this call must follow every
			// change to the list.
			populate();
		}
	}//end of setData

	/**
	 * 绘地图方法
	 */
	@Override
	public void draw(Canvas canvas, MapView mavText, boolean shadow) {
		if(shadow) {
			// The shadow pass only positions the marker's bounds and paints nothing.
			boundCenterBottom(mMarker);
		} else {
			int price_frame_bottom_height = DisplayUtils.dp2pix(mContext, 10);
			Projection projection = mavText.getProjection();
			DisplayMetrics metrics = new DisplayMetrics();  
	        WindowManager wMng = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
	        wMng.getDefaultDisplay().getMetrics(metrics);   
	        
			int size = size();
			
	        //画点
			for (int i = 0; i < size; i++) {
				//被箭头指向的bitmap
				BitmapDrawable pinHead = mMarker;
				PoiOverlayItem overLayItem = getItem(i);
				MTPoiItem item = overLayItem.getData();
				// Compares the raw string, so only a literal "0" is skipped here.
				if (item.getLatitude().equals("0")) {
					continue;
				}
				String price_text;
				// The base getDisplayText returns "", so every label reads "---" unless a subclass
				// overrides it.
				if (StringUtils.isTextEmpty(getDisplayText(overLayItem))) {
					price_text = "---";
				} else {
				    price_text = getDisplayText(overLayItem);
				}
				int price_color = Color.WHITE;
				//点对应的屏幕坐标
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				
				// 特殊处理大头针
				boundCenterBottom(mMarker);
				// boundCenterBottom gives bounds (-w/2, -h, w/2, 0), so a 40x60 pin is drawn at
				// (x-20, y-60) with its bottom centre on the point.
				Rect bound = mMarker.getBounds();
				canvas.drawBitmap(pinHead.getBitmap(), point.x + bound.left, point.y + bound.top, null);
				
				Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintText.setColor(price_color);
				paintText.setTextSize(DisplayUtils.dp2pix(mContext, 12));
				//set the text to center
				paintText.setTextAlign(Paint.Align.CENTER);
				//get the position of the text's vertical bound
				Paint.FontMetricsInt fontMetrics = paintText.getFontMetricsInt();
				//居中，箭头长度-标尖的最大高度
				int pin_text_bottom = pinHead.getIntrinsicHeight() - price_frame_bottom_height;
				// Text is centred 5dp right of the point, and its baseline is lifted by the
				// descent so the glyphs end at the point.
				canvas.drawText(price_text, point.x + DisplayUtils.dp2pix(mContext, 5), point.y - fontMetrics.descent, paintText);
			}
			
			// The focus is drawn after all the pins so it lies on top of them.
			PoiOverlayItem focus = getFocus();
			if ((focus != null) && mSelected) {
				LogUtils.d("mapview", "draw()--overlayItem is not null");
				Point point = projection.toPixels(focus.getPoint(), null);
				drawFocusItem(focus, point, canvas);
			}
		}
	}
	
	protected abstract void drawFocusItem(PoiOverlayItem focus, Point point,
			Canvas canvas);

	protected String getDisplayText(PoiOverlayItem item) {
		return "";
	}

	@Override
	protected boolean onTap(int index) {
		boolean ret;
		LogUtils.d("mapview", "onTap() -- start");
		// An index past the end of the list returns false and leaves the focus and selection
		// untouched.
		if (mGeoList.size() - 1 < index) {
			ret = false;
		} else {		
			mSelected = true;
			setFocus(mGeoList.get(index));
			mLastFocus = index;
			if (mListener != null) {
				mListener.onClickItem(mGeoList.get(index).getPoint(), (E) mGeoList.get(index).getData(), true);
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		boolean ret = false;
		if (mSelected) {
			Point point = mapView.getProjection().toPixels(geoPoint, null);
			Rect r = mSelectRect;
			// The callout hit-test uses screen pixels from the same projection that draw uses.
			if (r.contains(point.x, point.y)) {
				if (mListener != null) {
					mListener.onClickItem(geoPoint, (E) getFocus().getData(), false);
					mSelected = false;
					return true;
				}
			}
			// The selection is cleared before delegating; the superclass hit-test can select a pin
			// again through onTap(int).
			mSelected = false;
		}
		try {
		    // Exceptions from the superclass are swallowed, and the method then returns false.
		    ret = super.onTap(geoPoint, mapView);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return ret;
	}
}

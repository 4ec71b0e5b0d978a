/*
 * Draws a navigation layer: the first item as the destination marker with a tip box showing its
 * title and snippet, and every later item as a location marker. setData replaces the items and
 * calls populate. draw projects each item to screen pixels and paints its bitmap centered on the
 * bottom. drawFocusItem lays out the tip box for the first item, and taps are not consumed.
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
import android.view.Display;
import android.view.WindowManager;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航图层
 *
 */
public class NavigatorOverLay extends ItemizedOverlay<OverlayItem> {
	protected List<OverlayItem> mGeoList;
	protected Rect mSelectRect;
	protected Drawable mTip;
	/**
	 * Bitmap for item 0; its size also places the tip box above the point.
	 */
	private BitmapDrawable destDrawable;
	private BitmapDrawable locationDrawable;
	
	private boolean mNeedShadow = true;

	private Context mContext;
	
	public NavigatorOverLay(Context context, BitmapDrawable mMarker, BitmapDrawable mLocationMarker) {
		super(mMarker);
		mContext = context;
		destDrawable = mMarker;
		locationDrawable = mLocationMarker;
		mTip = context.getResources().getDrawable(R.drawable.tip_bg);
		mGeoList = new ArrayList<OverlayItem>();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	/**
	 * Copies the list's items into mGeoList, then populate makes the base overlay reread them
	 * through size and createItem; an empty list leaves no items.
	 */
	public void setData(List<OverlayItem> list) {
		mGeoList.clear();
		for (int i = 0; i < list.size(); i++) {
			mGeoList.add(list.get(i));
		}
		populate();
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int size = size();
		for (int i = 0; i < size; i++) {
			// Index 0 gets destDrawable and the tip box; every other index gets locationDrawable
			// and no box.
			if(i==0){
				OverlayItem overLayItem = getItem(i);
				
				Projection projection = mapView.getProjection();
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				boundCenterBottom(destDrawable);
				Rect markerRect=destDrawable.getBounds();
				// Adding the center-bottom bounds to the projected point puts the bitmap's bottom
				// middle on the location; e.g. a 40x60 bitmap at point (100, 200) is drawn from
				// (80, 140).
				canvas.drawBitmap(destDrawable.getBitmap(), point.x + markerRect.left, point.y + markerRect.top, null);
				drawFocusItem(overLayItem, point, canvas);
			}else{
				OverlayItem overLayItem = getItem(i);
				
				Projection projection = mapView.getProjection();
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				boundCenterBottom(locationDrawable);
				Rect markerRect=locationDrawable.getBounds();
				canvas.drawBitmap(locationDrawable.getBitmap(), point.x + markerRect.left, point.y + markerRect.top, null);
			}
		}
	}

	/**
	 * Same layout as the hotel tip box but without an icon, so the title may use maxWidth minus
	 * both paddings and the inner height is always the two text lines.
	 */
	protected void drawFocusItem(OverlayItem overLayItem, Point point, Canvas canvas) {
		if (mSelectRect == null)
			mSelectRect = new Rect();
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		//标题框的宽度
		int maxWidth = display.getWidth() - DisplayUtils.dp2pix(mContext, 40);
		// 标题框边框宽度
		int padding = DisplayUtils.dp2pix(mContext, 8); 
		// 标题字体的大小
		int textSize = DisplayUtils.dp2pix(mContext, 20);
		// 提示框字体大小
		int textSize_address = DisplayUtils.dp2pix(mContext, 10);
		// 标题与图标之间的间隔
		int margin_right = DisplayUtils.dp2pix(mContext, 8);
		// 标注板下边框宽度（与mMarker之间的区域）
		int tip_frame_bottom_height = DisplayUtils.dp2pix(mContext, 8);	
		
		// 描述两个字段的Paint, 一个为名称（上面），一个为地址（below）
		Paint paintText2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText2.setColor(Color.WHITE);
		paintText2.setTextSize(textSize);
		paintText2.setTextAlign(Paint.Align.LEFT);
		Paint paintText3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText3.setColor(Color.rgb(148, 206, 245));
		paintText3.setTextSize(textSize_address);
		paintText3.setTextAlign(Paint.Align.LEFT);
		
		int actual_w, actual_h;		// 评价框的大小
		int icon_width = 0, icon_height = 0; //图标的大小
		int n;		
		
		int acw = maxWidth - padding * 2 - icon_width;				// 减去左右边框padding和图标，标题可显示宽度
		int textHeight = paintText2.getFontMetricsInt().descent - paintText2.getFontMetricsInt().ascent;
		int textHeight2 = paintText3.getFontMetricsInt().descent - paintText3.getFontMetricsInt().ascent;	// 文字高度
		float[] ws =new float[1];
		// n is the number of title characters that fit in acw; ws[0] receives their pixel width,
		// which sets the box width.
		n = paintText2.breakText(overLayItem.getTitle(), true, acw, ws);
		int act = (int) ws[0];
		// n stands for the count of characters that fit
		actual_w = padding * 2 + act + margin_right;				//文字位于图标的左边			
	

		actual_h = padding * 2;
		if (icon_height > textHeight + textHeight2)
			actual_h += icon_height;
		else
			actual_h += textHeight + textHeight2;

		// Centres the box on the point, nudged right by a quarter of the marker width, with its
		// bottom at the marker's top and its top actual_h plus 8dp higher.
		mSelectRect.left = point.x  - actual_w / 2 + destDrawable.getIntrinsicWidth() / 4;
		mSelectRect.right = mSelectRect.left + actual_w;
		mSelectRect.top = point.y - actual_h - tip_frame_bottom_height - destDrawable.getIntrinsicHeight();
		mSelectRect.bottom = point.y - destDrawable.getIntrinsicHeight();
		
		String s = overLayItem.getTitle();
		// Long titles keep n - 1 characters plus "..."; e.g. 19 of 30 characters when 20 fit.
		if (n < s.length()) {
			s = overLayItem.getTitle().substring(0, n - 1);
			s = s + "...";
		}
		mTip.setBounds(mSelectRect);
		mTip.setAlpha((int) (255 * 0.875));
		mTip.draw(canvas);
		
		
		// 此处开始画标题
		// X起点（左）
		int orignal_x = mSelectRect.left  + padding;
		// Y起点（上）
		int orignal_y = mSelectRect.top;
		int x = orignal_x;
		int y;
		int w = 0;
		// Centres the two text lines vertically within actual_h; subtracting the negative ascent
		// turns that top into the title baseline.
		y = (actual_h - textHeight - textHeight2) / 2 + orignal_y
				- paintText2.getFontMetricsInt().ascent;
		canvas.drawText(s, x, y, paintText2);	// 标题
		
		// 此处开始画below的字符串
		int n21;
		// The snippet is measured against the box's inner width; Math.max stops the cut length
		// from going below 0.
		n21 = paintText3.breakText(overLayItem.getSnippet(), true,
				mSelectRect.right - mSelectRect.left - padding * 2, ws);
		s = overLayItem.getSnippet();
		if (n21 < s.length()) {
			s = overLayItem.getSnippet().substring(0, Math.max(n21 - 1, 0));
			s = s + "...";
		}
		x = orignal_x + w;
		// The snippet's bottom sits padding pixels above the box's inner bottom, at the title's x
		// because w is 0.
		y = orignal_y + actual_h - textHeight2
				- padding
				- paintText3.getFontMetricsInt().ascent;

		canvas.drawText(s, x, y, paintText3);
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}

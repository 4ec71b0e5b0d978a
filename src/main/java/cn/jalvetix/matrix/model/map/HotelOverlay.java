/*
 * Draws hotel markers on the map, each with a price label, plus a tip box for the focused hotel.
 * On the normal pass, draw picks a bitmap for each hotel from its availability and last-minute
 * flags. It paints that bitmap at the projected point and writes the price text on it. Last, it
 * calls drawFocusItem for the focused item when the inherited mSelected flag is set. drawFocusItem
 * sizes a box from the title and snippet, stores it in the inherited mSelectRect and draws both
 * texts inside it.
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
import android.view.Display;
import android.view.WindowManager;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;

import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

public class HotelOverlay extends PoiOverlay<HotelItem> {
	/**
	 * Shown instead of the normal marker when a hotel's room availability is "N".
	 */
	private Drawable mNoPrice;
	private Drawable mSalePrice;

	public HotelOverlay(Context mContext, BitmapDrawable mMarker) {
		super(mContext, mMarker);
		mNoPrice=mContext.getResources().getDrawable(R.drawable.price_null);
		mSalePrice=mContext.getResources().getDrawable(R.drawable.price_sale);
	}

	@Override
	protected String getDisplayText(PoiOverlayItem item) {
		// Returns the currency mark followed by the trimmed price, or the no-price string when the
		// price is empty; e.g. price " 288 " becomes the mark plus "288".
		HotelItem hotelItem = (HotelItem) item.getData();
		String price = hotelItem.getPrice();
		if (StringUtils.isTextEmpty(price))
			price = mContext.getString(R.string.common_currency_null);
		else
			price = mContext.getString(R.string.common_currency_mark)
					+ price.trim();
		return price;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	
		if (shadow) {
			// 此处只需要绘制标注物的影子，不需要绘制焦点框和文字
			boundCenterBottom(mMarker);
		} else {
			// Height of the pointer strip at the bottom of each price bitmap; the label is fitted
			// into the part above it.
			int price_frame_bottom_height = DisplayUtils.dp2pix(mContext, 10);
			Projection projection=mapView.getProjection();
			int index=0;
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int size=size();
			for (int i = 0; i < size; i++) {
				PoiOverlayItem overLayItem = getItem(i);
				HotelItem item = (HotelItem) overLayItem.getData();
				BitmapDrawable d;
				// Availability "N" takes precedence over the last-minute flag; otherwise "Y"
				// selects the sale bitmap, and any other value, null included, selects the default
				// marker.
				if(item.getRoomAvai() != null && item.getRoomAvai().equals("N")){
					d=(BitmapDrawable)mNoPrice;
				}else{
					if(item.getLastMinute()!=null){
						if("Y".equals(item.getLastMinute())){
							d=(BitmapDrawable)mSalePrice;
						}else{
							d=mMarker;
						}
					}else{
						d=mMarker;
					}
				}
				// Items whose latitude string is exactly "0" are skipped, so they get neither a
				// bitmap nor a label.
				if (!item.getLatitude().equals("0")) {

					if (StringUtils.isTextEmpty(getDisplayText(overLayItem)))
						index = 0;
					else
						index = 1;

					String text = "";
					// -1 is the color int 0xFFFFFFFF, so the price is drawn in opaque white.
					int price_color = -1;
					if(index==0){
						text = "---";
					}
					else{
						text = this.getDisplayText(overLayItem);
					}

					Point point = projection.toPixels(overLayItem.getPoint(), null);
					// All three bitmaps are offset by mMarker's center-bottom bounds, which puts
					// each one's bottom middle on the point as long as it has mMarker's size.
					boundCenterBottom(mMarker);
					Rect markerRect=mMarker.getBounds();
					canvas.drawBitmap(d.getBitmap(), point.x + markerRect.left, point.y + markerRect.top, null);

					// 填充价格信息
					Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintText.setColor(price_color);
					paintText.setTextSize(DisplayUtils.sp2pix(mContext, 14));
					paintText.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetricsInt fm = paintText.getFontMetricsInt();	
					int h = d.getIntrinsicHeight() - price_frame_bottom_height;	// 价格框的高度
					int x = point.x;
					// Baseline that puts the text bottom h pixels below the bitmap top; ascent is
					// negative, so subtracting it moves down. E.g. height 60, h 40, ascent -26,
					// descent 6 gives y = point.y - 60 + 8 + 26 = point.y - 26.
					int y = point.y - d.getIntrinsicHeight() + ((h - (fm.descent - fm.ascent)) - fm.ascent);
					canvas.drawText(text, x, y, paintText);
				}
			}
			// The focus box is drawn after every marker, so it stays on top of them.
			PoiOverlayItem overLayItem = getFocus();
			if(overLayItem!=null && mSelected){
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				drawFocusItem(overLayItem, point, canvas);
			}
		}
	}

	protected void drawFocusItem(PoiOverlayItem overLayItem, Point point, Canvas canvas) {
		if (mSelectRect == null)
			mSelectRect = new Rect();
		HotelItem item = (HotelItem)overLayItem.getData();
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
		
		// 描述两个字段的Paint, 一个为hotel的名称（上面），一个为hotel的地址（below）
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
		// Only theater-type items reserve room for the mAvailAbleOrder icon; for other items the
		// icon width and height stay 0.
		if(MatrixApplication.THEATER_TYPE.equals(item.getType())){
			icon_width = mAvailAbleOrder.getIntrinsicWidth();
			icon_height = mAvailAbleOrder.getIntrinsicHeight();
		}
		
		int acw = maxWidth - padding * 2 - icon_width;				// 减去左右边框padding和图标，标题可显示宽度
		int textHeight = paintText2.getFontMetricsInt().descent - paintText2.getFontMetricsInt().ascent;
		int textHeight2 = paintText3.getFontMetricsInt().descent - paintText3.getFontMetricsInt().ascent;	// 文字高度
		float[] ws =new float[1];
		// breakText returns how many title characters fit in acw pixels and writes their width to
		// ws[0], which sets the box width.
		n = paintText2.breakText(overLayItem.getTitle(), true, acw, ws);
		int act = (int) ws[0];
		// n stands for the count of characters that fit
		actual_w = padding * 2 + act + margin_right;				//文字位于图标的左边			
	

		actual_h = padding * 2;
		if (icon_height > textHeight + textHeight2)
			actual_h += icon_height;
		else
			actual_h += textHeight + textHeight2;

		int margin_x = (int)(mContext.getResources().getDimension(R.dimen.hotel_map_margin_x));
		// The box is centred on the point, shifted left by the hotel_map_margin_x dimension and
		// right by a quarter of the marker width. Its bottom sits one marker height above the
		// point, and its top a further actual_h plus 8dp up.
		mSelectRect.left = point.x - margin_x - actual_w / 2 + mMarker.getIntrinsicWidth() / 4;
		mSelectRect.right = mSelectRect.left + actual_w;
		mSelectRect.top = point.y - actual_h - tip_frame_bottom_height - mMarker.getIntrinsicHeight();
		mSelectRect.bottom = point.y - mMarker.getIntrinsicHeight();
		
		String s = overLayItem.getTitle();
		// When the title does not fit, one fitting character is dropped to make room for the
		// ellipsis; e.g. if 20 of 30 characters fit, the first 19 plus "..." are drawn.
		if (n < s.length()) {
			s = overLayItem.getTitle().substring(0, n - 1);
			s = s + "...";
		}
		mTip.setBounds(mSelectRect);
		// 255 * 0.875 truncates to 223, so the background is slightly see-through.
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
		// Centres the two-line block vertically within actual_h and turns its top into the title
		// baseline by subtracting the negative ascent.
		y = (actual_h - textHeight - textHeight2) / 2 + orignal_y
				- paintText2.getFontMetricsInt().ascent;
		canvas.drawText(s, x, y, paintText2);	// 标题
		
		// 此处开始画below的字符串
		int n21;
		// The snippet may use the box's full inner width; Math.max keeps the cut length from going
		// below 0 when nothing fits.
		n21 = paintText3.breakText(overLayItem.getSnippet(), true,
				mSelectRect.right - mSelectRect.left - padding * 2, ws);
		s = overLayItem.getSnippet();
		if (n21 < s.length()) {
			s = overLayItem.getSnippet().substring(0, Math.max(n21 - 1, 0));
			s = s + "...";
		}
		x = orignal_x + w;
		// Puts the snippet's bottom padding pixels above the box's inner bottom; because w is 0,
		// it starts at the title's x.
		y = orignal_y + actual_h - textHeight2
				- padding
				- paintText3.getFontMetricsInt().ascent;

		canvas.drawText(s, x, y, paintText3);
	}
}

// Stand-in for the AMap map SDK's ItemizedOverlay (com.amap.mapapi.map), written from the app's
// callers: an overlay of items with a marker each, one of which may have the focus. Subclasses
// give the items (createItem, size) and call populate() after each change.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private boolean mDrawFocusedItem = true;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
		if (defaultMarker != null && defaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(defaultMarker);
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from createItem; a focused item that is gone loses the focus.
	 */
	protected final void populate() {
		mItems.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			mItems.add(createItem(i));
		}
		if (mFocus != null && !mItems.contains(mFocus)) {
			mFocus = null;
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	public void setDrawFocusedItem(boolean drawFocusedItem) {
		mDrawFocusedItem = drawFocusedItem;
	}

	/** Height of the items' bounding box, in micro-degrees. */
	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : mItems) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return mItems.isEmpty() ? 0 : max - min;
	}

	/** Width of the items' bounding box, in micro-degrees. */
	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : mItems) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return mItems.isEmpty() ? 0 : max - min;
	}

	/**
	 * Draws the default marker at each item (the focused one last, on top) in the non-shadow pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mDefaultMarker == null) {
			return;
		}
		Point p = new Point();
		for (Item item : mItems) {
			if (item != mFocus) {
				drawAt(canvas, mapView, item, p);
			}
		}
		if (mFocus != null && mDrawFocusedItem) {
			drawAt(canvas, mapView, mFocus, p);
		}
	}

	private void drawAt(Canvas canvas, MapView mapView, Item item, Point p) {
		mapView.getProjection().toPixels(item.getPoint(), p);
		canvas.save();
		canvas.translate(p.x, p.y);
		mDefaultMarker.draw(canvas);
		canvas.restore();
	}

	/**
	 * Called when the marker of the item at index is tapped: focuses it.
	 */
	protected boolean onTap(int index) {
		setFocus(getItem(index));
		return true;
	}

	/**
	 * Finds the top item whose marker (bounds relative to its point) holds the tapped pixel and
	 * hands it to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (mDefaultMarker == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), at);
			if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** Places the marker's bottom centre on the point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Places the marker's centre on the point. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}
}

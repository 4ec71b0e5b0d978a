/*
 * Wraps a map marker, titled with the record's name and address, together with the MTPoiItem it
 * was built from.
 */
package cn.jalvetix.matrix.model.map;

import cn.jalvetix.matrix.model.item.MTPoiItem;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

public class PoiOverlayItem extends OverlayItem {
	MTPoiItem item;
	public PoiOverlayItem(GeoPoint point, MTPoiItem item) {
		super(point, item.getName(), item.getAddress());
		this.item = item;
	}
	
	public MTPoiItem getData() {
		return item;
	}

}

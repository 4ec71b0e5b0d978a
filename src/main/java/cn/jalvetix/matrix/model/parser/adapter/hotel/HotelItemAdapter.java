/*
 * Fixes PoiItemAdapter's element type to HotelItem, so getItem returns hotels and clone copies a
 * hotel list.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;

/**
 * The hotels of one city from list.xml.
 */
public class HotelItemAdapter extends PoiItemAdapter<HotelItem> {

	private static final long serialVersionUID = 1L;
}

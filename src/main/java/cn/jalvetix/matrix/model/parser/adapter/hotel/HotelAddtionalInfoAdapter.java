/*
 * Only fixes BasicAdapter's element type to HotelItem, so the per-date extras use the same item
 * type as the hotel list.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * Prices and room availability for the chosen dates (extra/list.xml), one HotelItem per hotel id,
 * to be merged into the city's hotel list.
 */
public class HotelAddtionalInfoAdapter extends BasicAdapter<HotelItem> {

	private static final long serialVersionUID = 1L;
}

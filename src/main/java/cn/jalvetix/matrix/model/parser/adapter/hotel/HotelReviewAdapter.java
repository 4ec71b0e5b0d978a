/*
 * Holds parsed review rows; all list handling comes from BasicAdapter, and this class only fixes
 * the row type.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelReviewItem;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * The reviews of a hotel (review/list.xml).
 */
public class HotelReviewAdapter extends BasicAdapter<HotelReviewItem> {

	private static final long serialVersionUID = 1L;
}

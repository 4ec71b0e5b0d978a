package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelRewardDetail;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * Refund totals by room count: row i holds the total for i + 1 rooms.
 */
public class HotelRefundDetailAdapter extends BasicAdapter<HotelRewardDetail> {

}

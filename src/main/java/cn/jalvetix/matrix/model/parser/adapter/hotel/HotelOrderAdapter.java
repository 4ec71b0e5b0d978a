package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * The orders of one order/list.xml response, filled by HotelOrderListParser.
 */
public class HotelOrderAdapter extends BasicAdapter<HotelOrderItem> {

}

package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

/**
 * The answer to order/cancel.xml: only its code and message.
 */
public class HotelOrderCancelAdatper extends DefaultBasicAdapter {

}

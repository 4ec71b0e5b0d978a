/*
 * Parameters for the order reward-detail path under sub-system "HF". They describe one rate:
 * hotel, source, rate and room ids, the room price and the stay dates, with the caller sent as
 * "uid".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel order refund detail.
 */
public class MTHotelRefundDetailParams extends MTHttpParams {

    /**
     * Values pass through unchanged as strings; the room price and the dates are not checked or
     * converted here.
     */
    public MTHotelRefundDetailParams(String uid, String hotel_id, 
            String source_id, String rate_id, String room_id,  String room_price,
            String date_checkin, String date_checkout)
    {
        setParam("uri", "/matrix/order/reward/detail.xml");
        setParam("uid", uid);
        setParam("sub_system", "HF");
        setParam("hotel_id", hotel_id);
        setParam("source_id", source_id);
        setParam("rate_id", rate_id);
        setParam("room_id", room_id);
        setParam("room_price", room_price);
        setParam("date_checkin", date_checkin);
        setParam("date_checkout", date_checkout);
    }
}

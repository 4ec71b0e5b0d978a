/*
 * Parameters for cancelling an order. The shared order-cancel path is tagged with sub-system "HF",
 * and the order is named by its number together with its source and hotel ids.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel order cancelling.
 */
public class MTHotelOrderCancelParams extends MTHttpParams {

    public MTHotelOrderCancelParams(String uid, String order_no, String source_id, String hotel_id)
    {
        setParam("uri", "/matrix/order/cancel.xml");
        setParam("user_id", uid);
        setParam("sub_system", "HF");
        setParam("order_no", order_no);
        setParam("source_id", source_id);
        setParam("hotel_id", hotel_id);
    }
}

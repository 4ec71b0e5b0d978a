/*
 * Parameters for the order detail request, which selects the "HF" sub-system and names the order
 * by "order_id".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel order detail.
 */
public class MTHotelOrderDetailParams extends MTHttpParams {

    public MTHotelOrderDetailParams(String uid, String orderId)
    {
        setParam("uri", "/matrix/order/detail.xml");
        setParam("sub_system", "HF");
        setParam("order_id", orderId);
    }
}

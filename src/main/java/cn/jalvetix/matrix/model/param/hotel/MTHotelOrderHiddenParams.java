/*
 * Parameters for the hidden-order endpoint. They carry the caller as "user_id" and identify the
 * order by its number and source id.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel order hidden.
 */
public class MTHotelOrderHiddenParams extends MTHttpParams {

    public MTHotelOrderHiddenParams(String uid, String order_no, String source_id)
    {
        setParam("uri", "/matrix/hf/order/hidden.xml");
        setParam("user_id", uid);
        setParam("order_no", order_no);
        setParam("source_id", source_id);
    }
}

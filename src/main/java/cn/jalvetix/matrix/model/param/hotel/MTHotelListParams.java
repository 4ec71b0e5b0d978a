/*
 * Parameters for listing the shopfronts in one location for the given stay dates. The type filter
 * is fixed to "HOTEL", and the caller id goes under "uid".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel list.
 */
public class MTHotelListParams extends MTHttpParams {

    public MTHotelListParams(String uid, String location_id, String checkInDate, String checkOutDate)
    {
        setParam("uri", "/matrix/hf/shopfront/list.xml");
        setParam("uid", uid);
        setParam("shopfront_type", "HOTEL");
        setParam("location_id", location_id);
        setParam("date_checkin", checkInDate);
        setParam("date_checkout", checkOutDate);
    }
}

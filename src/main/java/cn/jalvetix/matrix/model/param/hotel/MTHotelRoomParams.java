/*
 * Parameters for the room prices of one shopfront over the stay dates. The hotel id is sent as
 * "shopfront_id", and "no_cache" is always set to "Y".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel rooms.
 */
public class MTHotelRoomParams extends MTHttpParams {

    public MTHotelRoomParams(String uid, String hotelId, String checkInDate, String checkOutDate)
    {
        setParam("uri", "/matrix/hf/shopfront/price.xml");
        setParam("uid", uid);
        setParam("shopfront_id", hotelId);
        setParam("date_checkin", checkInDate);
        setParam("date_checkout", checkOutDate);
        setParam("no_cache", "Y");
    }
}

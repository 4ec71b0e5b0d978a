/*
 * Holds the parameters for the shopfront extra-list endpoint: the path under "uri", the caller id
 * as "user_id", and the location with its check-in and check-out dates.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel additional information.
 */
public class MTHotelAddOnParams extends MTHttpParams {
    
    public MTHotelAddOnParams(String uid, String location_id, String date_checkin, 
            String date_checkout)
    {
        setParam("uri", "/matrix/hf/shopfront/extra/list.xml");
        setParam("user_id", uid);
        setParam("location_id", location_id);
        setParam("date_checkin", date_checkin);
        setParam("date_checkout", date_checkout);
    }
}

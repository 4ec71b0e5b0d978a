/*
 * Targets the same extra-list path as the add-on parameters, but sends the caller id under "uid"
 * rather than "user_id", along with the location and stay dates.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel additional information.
 */
public class MTHotelAddtionalInfoParams extends MTHttpParams {
	
    public MTHotelAddtionalInfoParams(String uid, String location_id, String date_checkin, 
            String date_checkout)
    {
        setParam("uri", "/matrix/hf/shopfront/extra/list.xml");
        setParam("uid", uid);
        setParam("location_id", location_id);
        setParam("date_checkin", date_checkin);
        setParam("date_checkout", date_checkout);
    }
}

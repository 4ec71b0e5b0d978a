/*
 * Parameters for the shopfront version request of one location, with the caller id sent under
 * "uid".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

public class MTHotelVersionParams extends MTHttpParams {
	
    public MTHotelVersionParams(String uid, String location_id)
    {
        setParam("uri", "/matrix/hf/shopfront/version.xml");
        setParam("uid", uid);
        setParam("location_id", location_id);
    }
}

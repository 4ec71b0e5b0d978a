/*
 * Parameters for the shopfront detail request: the endpoint path under "uri", the caller as
 * "user_id" and the shopfront to fetch.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel detail.
 */
public class MTHotelDetailParams extends MTHttpParams {
	
    public MTHotelDetailParams(String uid, String shopfront_id)
    {
        setParam("uri", "/matrix/hf/shopfront/detail.xml");
        setParam("user_id", uid);
        setParam("shopfront_id", shopfront_id);
    }
}

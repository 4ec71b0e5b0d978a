/*
 * Parameters for the shopfront review list, selected by hotel id, with the caller sent as "uid".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel reviews.
 */
public class MTHotelReviewParams extends MTHttpParams {
		
	public MTHotelReviewParams(String uid, String hotelId){
        setParam("uri", "/matrix/hf/shopfront/review/list.xml");
		setParam("uid", uid);
		setParam("hotel_id", hotelId);
	}
}

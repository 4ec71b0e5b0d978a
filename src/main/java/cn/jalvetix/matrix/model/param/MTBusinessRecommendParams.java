/*
 * Builds the POST for the business recommendation list from the user, order and sub-system, adding
 * coordinates only when they are given.
 */
package cn.jalvetix.matrix.model.param;

public class MTBusinessRecommendParams extends MTHttpParams {
	
	public MTBusinessRecommendParams(String uid,String order_id,String source_sub_system,String lat,String lon){
		
		mParams.put("uri", "/matrix/recommend/bussiness/condition/list.xml");
		mParams.put("user_id", uid);
		mParams.put("order_id", order_id);
		mParams.put("source_sub_system", source_sub_system);
		
		// A null latitude or longitude is left out rather than sent; the values go out as user_lat
		// and user_lng.
		if(lat!=null){
			mParams.put("user_lat", lat);
		}
		if(lon!=null){
			mParams.put("user_lng", lon);
		}
	}
}

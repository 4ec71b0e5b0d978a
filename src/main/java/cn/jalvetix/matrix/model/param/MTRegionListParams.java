/*
 * Builds the POST for the sub-locations of a city, using the same path as the city list plus a
 * parent_id.
 */
package cn.jalvetix.matrix.model.param;

public class MTRegionListParams extends MTHttpParams {
	
	private static final String VALUE_URI = "/matrix/location/grouped/list.xml";
	
	private static final String KEY_PARENT_ID = "parent_id";
	
	public MTRegionListParams(String cityId,String userId){
		setParam("uri", VALUE_URI);
		setParam(KEY_PARENT_ID, cityId);
		setParam(KEY_UID, userId);
	}

}

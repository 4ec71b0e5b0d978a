/*
 * Builds the POST for the grouped location list, identified only by the user id.
 */
package cn.jalvetix.matrix.model.param;

public class MTCityListParams extends MTHttpParams {
	public MTCityListParams(String uid) {
		mParams.put("uri", "/matrix/location/grouped/list.xml");
		mParams.put("uid", uid);
	}
}

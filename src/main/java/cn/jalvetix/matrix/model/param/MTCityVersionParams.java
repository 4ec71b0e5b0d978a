/*
 * Builds the POST that asks the server for the location data version for a user id.
 */
package cn.jalvetix.matrix.model.param;

public class MTCityVersionParams extends MTHttpParams {
	public MTCityVersionParams(String uid) {
		mParams.put("uri", "/matrix/location/version.xml");
		mParams.put("uid", uid);
	}
}

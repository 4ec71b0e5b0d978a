/*
 * Builds the POST for the shopfront list of a location, filtered by type and by check-in and
 * check-out dates, all stored as given strings.
 */
package cn.jalvetix.matrix.model.param;

public class MTVendorsParams extends MTHttpParams {

	public MTVendorsParams(String uid, String cityId, String shopFrontType, String date_checkin, String date_checkout) {
		mParams.put("uri", "/matrix/hf/shopfront/list.xml");
		mParams.put("uid", uid);
		mParams.put("location_id", cityId);
		mParams.put("shopfront_type", shopFrontType);
		mParams.put("date_checkin", date_checkin);
		mParams.put("date_checkout", date_checkout);
	}
}

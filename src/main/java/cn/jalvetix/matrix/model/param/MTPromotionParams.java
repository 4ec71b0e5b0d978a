/*
 * Builds the POST for the promotion list with only the common client fields.
 */
package cn.jalvetix.matrix.model.param;

public class MTPromotionParams extends MTHttpParams {

	public MTPromotionParams() {
		mParams.put("uri", "/matrix/promotion/list.xml");
	}

}

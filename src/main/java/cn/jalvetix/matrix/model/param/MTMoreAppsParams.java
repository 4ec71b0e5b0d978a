/*
 * Builds the POST for the recommended app list with only the common client fields.
 */
package cn.jalvetix.matrix.model.param;

public class MTMoreAppsParams extends MTHttpParams {
	public MTMoreAppsParams() {
		mParams.put("uri", "/matrix/recommend/app/list.xml");
	}
}

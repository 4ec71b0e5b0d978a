/*
 * Builds the client version POST with the user id under uid, the same path MTUpdateParams uses
 * with user_id.
 */
package cn.jalvetix.matrix.model.param;

public class MTVersionParams extends MTHttpParams {
	public MTVersionParams(String user_id) {
		mParams.put("uid", user_id);
		mParams.put("uri", "/matrix/sysinfo/client/version.xml");
	}
}

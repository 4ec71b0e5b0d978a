/*
 * Builds the POST that renames a user, sending user_id and name.
 */
package cn.jalvetix.matrix.model.param;

public class MTUserProfileUpdateParams extends MTHttpParams {

	public MTUserProfileUpdateParams(String uid,String uname) {
		mParams.put("uri", "/matrix/user/name/update.xml");
		mParams.put("user_id", uid);
		mParams.put("name", uname);
	}
}

/*
 * Builds the POST that changes a user's email; the second constructor also sends pwd as given,
 * without StringUtils.server_encrypt.
 */
package cn.jalvetix.matrix.model.param;

public class MTUserEmailUpdateParams extends MTHttpParams {

	public MTUserEmailUpdateParams(String uid,String email) {
		mParams.put("uri", "/matrix/user/email/update.xml");
		mParams.put("user_id", uid);
		mParams.put("email", email);
	}
	
	public MTUserEmailUpdateParams(String uid,String email,String pwd) {
		mParams.put("uri", "/matrix/user/email/update.xml");
		mParams.put("user_id", uid);
		mParams.put("email", email);
		mParams.put("pwd", pwd);
	}
	
}

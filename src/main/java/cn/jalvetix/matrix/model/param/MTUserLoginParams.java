/*
 * Builds the login POST; the password is sent only as the result of StringUtils.server_encrypt.
 */
package cn.jalvetix.matrix.model.param;

import cn.jalvetix.matrix.common.util.StringUtils;

public class MTUserLoginParams extends MTHttpParams {
	public MTUserLoginParams(String uid, String phoneNo, String password) {
		
		setParam("uri", "/matrix/user/login.xml");
		
		// Stored directly in the map, so a null uid is kept as a null value.
		mParams.put("uid", uid);
		mParams.put("login_name", phoneNo);
		mParams.put("pwd", StringUtils.server_encrypt(password));
		
	}	
}

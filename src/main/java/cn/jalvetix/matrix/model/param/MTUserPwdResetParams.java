/*
 * Builds the POST that confirms a password reset; the new password goes through
 * StringUtils.server_encrypt, and the phone number is sent as login_name.
 */
package cn.jalvetix.matrix.model.param;

import cn.jalvetix.matrix.common.util.StringUtils;

public class MTUserPwdResetParams extends MTHttpParams {

	public MTUserPwdResetParams(String uid,String phoneNo,String new_pwd,String vCode) {
		mParams.put("uri", "/matrix/user/pwd/reset/confirm.xml");
		mParams.put("login_name", phoneNo);
		mParams.put("new_pwd", StringUtils.server_encrypt(new_pwd));
		mParams.put("verify_code", vCode);
	}
}

/*
 * Builds the registration POST; the phone number is sent as both name and tel, and the password
 * goes through StringUtils.server_encrypt.
 */
package cn.jalvetix.matrix.model.param;

import cn.jalvetix.matrix.common.util.StringUtils;

public class MTUserRegisterParams extends MTHttpParams {

	public MTUserRegisterParams(String uid, String phoneNo, String password,
			String vertify_code) {
		mParams.put("uri", "/matrix/user/regist.xml");
		mParams.put("name", phoneNo);
		mParams.put("pwd", StringUtils.server_encrypt(password));
		mParams.put("tel", phoneNo);
		mParams.put("verify_code", vertify_code);
	}
}

/*
 * Builds the password change POST; the old and new passwords each pass through
 * StringUtils.server_encrypt before being stored.
 */
package cn.jalvetix.matrix.model.param;

import cn.jalvetix.matrix.common.util.StringUtils;

public class MTUserPwdUpdateParams extends MTHttpParams {

	public MTUserPwdUpdateParams(String uid, String old_pwd, String new_pwd) {
		mParams.put("uri", "/matrix/user/pwd/update.xml");
		mParams.put("user_id", uid);
		mParams.put("old_pwd", StringUtils.server_encrypt(old_pwd));
		mParams.put("new_pwd", StringUtils.server_encrypt(new_pwd));
	}
}

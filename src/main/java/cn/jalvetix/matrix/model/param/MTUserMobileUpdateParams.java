package cn.jalvetix.matrix.model.param;

import cn.jalvetix.matrix.common.util.StringUtils;

public class MTUserMobileUpdateParams extends MTHttpParams {
	
	/**
	 * 
	 * @param uid 用户编号
	 * @param mobile  绑定的手机号码
	 * @param pwd  密码
	 * @param verify_code 校验码
	 */
	public MTUserMobileUpdateParams(String uid,String mobile,String pwd, String verify_code){
		mParams.put("uri", "/matrix/user/mobile/update.xml");
		mParams.put("user_id", uid);
		mParams.put("mobile", mobile);
		// Only the password is encrypted with server_encrypt; mobile and verify_code go as given.
		mParams.put("pwd", StringUtils.server_encrypt(pwd));
		mParams.put("verify_code", verify_code);		
	}

}

/*
 * Builds the POST that asks for a verification code for a user id and a target.
 */
package cn.jalvetix.matrix.model.param;

public class MTSendVertiCodeParams extends MTHttpParams {
	
	public MTSendVertiCodeParams(String uid,String target){
		setParam("uri", "/matrix/verifyCode.xml");
		setParam("uid", uid);
		setParam("target", target);
	}

}

/*
 * Builds a login POST to the same path as MTUserLoginParams, but the password is sent as given.
 */
package cn.jalvetix.matrix.model.param;

public class MTUserParams extends MTHttpParams {
	public MTUserParams(String uName, String pwd){
		setParam("uri","/matrix/user/login.xml");
		setParam("login_name", uName);
		setParam("pwd", pwd);
	}

}

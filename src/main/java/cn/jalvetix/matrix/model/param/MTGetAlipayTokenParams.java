/*
 * Builds the POST to the external payment system for an Alipay token; its uri contains "http", so
 * it replaces the server base URL.
 */
package cn.jalvetix.matrix.model.param;

public class MTGetAlipayTokenParams extends MTHttpParams {
	
	public MTGetAlipayTokenParams(String app_id, String alipay_app_id,
			String alipay_auth_token, String alipay_refresh_token) {
		setParam("uri", "https://apps.paysystem.example/payment/PaymentSystem.php");
		setParam("type", "get_alipay_token");
		setParam("app_id", app_id);
		setParam("alipay_app_id", alipay_app_id);
		// A null auth token is sent as an empty string, and only then is the refresh token sent,
		// itself empty if null.
		setParam("alipay_auth_token", alipay_auth_token != null ? 
				alipay_auth_token : "");
		if (alipay_auth_token == null)
		     setParam("alipay_refresh_token", alipay_refresh_token != null ?
				alipay_refresh_token : "");
	}
}

/*
 * Holds the two token strings beside the code and message inherited from DefaultBasicAdapter;
 * AlipayTokenParser fills both.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * The payment system's answer to get_alipay_token: an access token for paying from the Alipay
 * wallet and the refresh token that gets the next one.
 */
public class AlipayTokenResponse extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	private String accessToken;

	/**
	 * Null until the reply contains an alipay_refresh_token element.
	 */
	private String refresToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefresToken() {
		return refresToken;
	}

	public void setRefresToken(String refresToken) {
		this.refresToken = refresToken;
	}
}

/*
 * Builds the search POST from a user id and a keyword string.
 */
package cn.jalvetix.matrix.model.param;

public class MTSearchParams extends MTHttpParams {
	public MTSearchParams(String uid, String keywords) {
		setParam("uri", "/matrix/search.xml");
		setParam("uid", uid);
		setParam("keywords", keywords);
	}
}

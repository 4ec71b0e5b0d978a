/*
 * Builds the POST for the question-and-answer list, carrying only the common client fields.
 */
package cn.jalvetix.matrix.model.param;

public class MTHelpDetailParams extends MTHttpParams {
	public MTHelpDetailParams() {
		mParams.put("uri", "/matrix/sysinfo/qna/list.xml");
	}
}

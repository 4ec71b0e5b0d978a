/*
 * Builds the feedback POST with the user id sent under both uid and user_id, and the name only
 * when it is not null.
 */
package cn.jalvetix.matrix.model.param;

public class MTFeedbackParams extends MTHttpParams{

	public MTFeedbackParams(String user_id, String feedback, String name) {
		setParam("uri", "/matrix/feedback/create.xml");
		setParam("uid", user_id);
		setParam("user_id", user_id);
		setParam("feedback", feedback);
		if (name != null) {
			setParam("name", name);
		}
	}

}

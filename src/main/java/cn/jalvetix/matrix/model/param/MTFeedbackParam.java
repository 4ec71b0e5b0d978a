/*
 * Builds the feedback POST from the text, an optional name, gender and age; setUserId adds the
 * user id from the running application afterwards, before the request is built.
 */
package cn.jalvetix.matrix.model.param;

import android.app.Application;

import cn.jalvetix.matrix.MatrixApplication;

public class MTFeedbackParam extends MTHttpParams {

	public MTFeedbackParam(String feedback, String name, String gender, String age) {
		setParam("uri", "/matrix/feedback/create.xml");
		setParam("feedback", feedback);
		// Only name is optional; gender and age are stored even when null.
		if (name != null) {
			setParam("name", name);
		}
		setParam("gender", gender);
		setParam("age", age);
	}
	
	/**
	 * The cast throws ClassCastException for any other Application type; a null app or an empty
	 * uid sends "0".
	 */
	public void setUserId(Application app){
		String uid="0";
		MatrixApplication mApp = (MatrixApplication)app;
		
		if(mApp!=null){
			uid = mApp.getUid();
		}

		if(uid==null || uid.length() ==0 ){
			uid="0";
		}
		mParams.put("user_id",uid);
	}

}

/*
 * Builds the client version POST; setUserId adds user_id from the application, falling back to
 * "0".
 */
package cn.jalvetix.matrix.model.param;

import android.app.Application;

import cn.jalvetix.matrix.MatrixApplication;

public class MTUpdateParams extends MTHttpParams {

	/**
	 * 版本更新
	 */
	public MTUpdateParams() {
		mParams.put("uri", "/matrix/sysinfo/client/version.xml");
	}
	
	/**
	 * The cast throws ClassCastException if app is not a MatrixApplication; a null app keeps "0".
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

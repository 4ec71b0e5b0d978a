/*
 * Builds the temporary user id POST, choosing which id to send by login state.
 */
package cn.jalvetix.matrix.model.param;

import android.app.Application;

import cn.jalvetix.matrix.MatrixApplication;

public class MTTempUserParams extends MTHttpParams {
	
	public MTTempUserParams(Application app){
		String uid="0";
		
		MatrixApplication mApp = (MatrixApplication)app;

		if(mApp!=null){
			// When logged in, the real uid is sent, otherwise the temporary one; a null app or an
			// empty result sends "0".
			if(mApp.isMatrixIsLogin()){
				uid = mApp.getUid();
			}else{
				uid = mApp.getTempUid();
			}
		}
		
		if(uid==null || uid.length() ==0 ){
			uid="0";
		}
		
		setUid(uid);
		
		setParam("uri", "/matrix/user/id/tmp.xml");
	}

}

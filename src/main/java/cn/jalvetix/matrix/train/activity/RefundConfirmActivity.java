/*
 * Placeholder screen: it sets no layout, has a null action-list key and ignores both HTTP
 * callbacks, so it only gets the base action bar styling.
 */
package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;

public class RefundConfirmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int responseCode, String responseData) {

	}

	@Override
	public void onHttpDownLoadDoneNext(int responseCode, String responseData) {

	}
}

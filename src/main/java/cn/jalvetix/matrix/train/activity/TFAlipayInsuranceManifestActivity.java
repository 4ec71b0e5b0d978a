/*
 * Static screen that shows the insurance manifest layout under a fixed Chinese action bar title.
 * It has no action-list key and ignores HTTP results.
 */
package cn.jalvetix.matrix.train.activity;

import android.os.Bundle;

import cn.jalvetix.matrix.R;

public class TFAlipayInsuranceManifestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_alipay_insurance_manifest);
	}

	@Override
	public void onHttpDownLoadDone(int responseCode, String responseData) {

	}

	@Override
	public void onHttpDownLoadDoneNext(int responseCode, String responseData) {

	}

	@Override
	protected String getActionBarTitle() {
		return "保险说明";
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}
}

/*
 * Shows a fixed explanation screen built only from a layout. launch starts it without extras, and
 * the title comes from a string resource.
 */
package cn.jalvetix.matrix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jalvetix.matrix.R;

/**
 * Explains the cash-back (refund) rules; opened from the account screen and the hotel order
 * screens.
 */
public class RefundDescriptionActivity extends BaseActivity {

	/**
	 * Like RefundActivity.launch, it sets no flags, so it expects an activity context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, RefundDescriptionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_description);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.refund_description_title);
	}
}

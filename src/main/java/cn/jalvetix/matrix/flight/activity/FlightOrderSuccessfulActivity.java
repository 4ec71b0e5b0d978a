/*
 * Shows the payment-success screen for a flight order, displaying the order code from the intent
 * extra "extra_order_item" and a fixed notice. The code is saved to instance state under
 * "extra_flight_order_num" and restored in onCreate before the intent extra is read, so the intent
 * value is assigned last. Both Back and the action bar's Up button go through gotoHomeActivity
 * instead of returning to the previous screen.
 */
package cn.jalvetix.matrix.flight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.matrix.HomeActivity;
import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.activity.BaseActivity;

import com.actionbarsherlock.view.MenuItem;

public class FlightOrderSuccessfulActivity extends BaseActivity {
	public static final String EXTRA_FLIGHT_ORDER_ID = "extra_flight_order_id";

	private TextView orderId;
	private TextView orderContent;

	private String mFlightOrderCode;
	@SuppressWarnings("unused")
	private String mFlightOrderId;
	@SuppressWarnings("unused")
	private int payType;

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.mx_pay_for_successs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			getSaveInstanceState(savedInstanceState);
		}

		mFlightOrderCode = getIntent().getStringExtra("extra_order_item");
		mFlightOrderId = getIntent().getStringExtra("ORDER_ID");
		// payType becomes -1 when the intent has no such extra.
		payType = getIntent().getIntExtra(FlightPaymentActivity.PAY_TYPE, -1);
		setContentView(R.layout.mx_hotel_order_success);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("extra_flight_order_num", mFlightOrderCode);
	}

	private void getSaveInstanceState(Bundle savedInstanceState) {
		String flightOrderCode = savedInstanceState
				.getString("extra_flight_order_num");
		if (flightOrderCode != null) {
			mFlightOrderCode = flightOrderCode;
		}
	}

	private void initView() {
		orderId = (TextView) findViewById(R.id.order_number_text);
		orderId.setText(mFlightOrderCode);
		orderContent = (TextView) findViewById(R.id.extra_message);
		orderContent.setText(getString(R.string.mx_flight_order_success_notice));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			gotoHomeActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never does its default step back to the previous activity;
		// it always goes home.
		gotoHomeActivity();
	}

	private void gotoHomeActivity() {
		Intent intent = new Intent(FlightOrderSuccessfulActivity.this,
				HomeActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings an existing HomeActivity forward and removes
		// the activities above it, instead of creating a new instance. finish then closes this
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		MatrixApplication.COME_FROM = 1;
		startActivity(intent);
		finish();
	}
}

package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.passenger;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RailwayBooking;

/** Scratch (not kept): CMB and CCB flows. */
@RunWith(RobolectricTestRunner.class)
public class RwbookScratchTest {

	private TFBankListActivity banks() {
		TFTicketDetailActivity detail = RailwayBookingTest.form("lisi", "lisi888", "G103", 3);
		passenger(detail, 0, "李四", "310101198505052342");
		RailwayBookingTest.submit(detail);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		TFToPayOrderActivity toPay = next(detail, TFToPayOrderActivity.class);
		toPay.findViewById(R.id.submit_success_pay_order).performClick();
		TFBankListActivity banks = next(toPay, TFBankListActivity.class);
		LinearLayout list = (LinearLayout) banks.findViewById(R.id.bank_list_parent);
		waitFor(() -> list.getChildCount() == 7);
		return banks;
	}

	@Test
	public void cmb() {
		TFBankListActivity banks = banks();
		((LinearLayout) banks.findViewById(R.id.bank_list_parent)).getChildAt(0).findViewById(R.id.bank_item).performClick();
		TFBankCMBPayActivity cmb = next(banks, TFBankCMBPayActivity.class);
		waitFor(() -> cmb.findViewById(R.id.imageView_cmb_verify_code).getVisibility() == View.VISIBLE);
		((EditText) cmb.findViewById(R.id.mobile_text)).setText("13900139000");
		((EditText) cmb.findViewById(R.id.last_4_card_no_text)).setText("1234");
		((EditText) cmb.findViewById(R.id.verify_text)).setText(RailwayBooking.bankCode("cmb"));
		cmb.findViewById(R.id.cmb_pay_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("SCRATCH cmb " + ((TextView) d.findViewById(R.id.dialog_msg_text)).getText());
		assertEquals("支付未完成：银行未确认扣款，订单仍待支付", ((TextView) d.findViewById(R.id.dialog_msg_text)).getText().toString());
	}

	@Test
	public void ccb() {
		TFBankListActivity banks = banks();
		((LinearLayout) banks.findViewById(R.id.bank_list_parent)).getChildAt(2).findViewById(R.id.bank_item).performClick();
		TFBankCCBPayActivity ccb = next(banks, TFBankCCBPayActivity.class);
		waitFor(() -> ccb.findViewById(R.id.cmb_pay_button_2_step).isEnabled() && RailwayBooking.bankCode("ccb") != null);
		((EditText) ccb.findViewById(R.id.last_4_card_no_text)).setText("6227000000000004");
		((EditText) ccb.findViewById(R.id.verify_text)).setText(RailwayBooking.bankCode("ccb"));
		((EditText) ccb.findViewById(R.id.ccb_last_4_phone_text)).setText("0000");
		ccb.findViewById(R.id.cmb_pay_button_2_step).performClick();
		waitFor(() -> ccb.findViewById(R.id.cmb_pay_button_3_step).getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("SCRATCH ccb toast " + ShadowToast.getTextOfLatestToast() + " dlg " + ShadowAlertDialog.getLatestAlertDialog());
		((EditText) ccb.findViewById(R.id.ccb_sms_code_text)).setText(RailwayBooking.bankCode("sms"));
		RailwayBooking.setNextPaymentPaid(true);
		ccb.findViewById(R.id.cmb_pay_button_3_step).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("SCRATCH ccb " + ((TextView) d.findViewById(R.id.dialog_msg_text)).getText());
	}
}

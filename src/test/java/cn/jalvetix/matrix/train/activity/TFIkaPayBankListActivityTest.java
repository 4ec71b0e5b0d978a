package cn.jalvetix.matrix.train.activity;

import static cn.jalvetix.matrix.train.TrainTestSupport.idle;
import static cn.jalvetix.matrix.train.TrainTestSupport.next;
import static cn.jalvetix.matrix.train.TrainTestSupport.toConfirm;
import static cn.jalvetix.matrix.train.TrainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

import com.alipay.msp.SecurePayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TrainAgentApi;

/** An agent order: confirm, submit, pay through Alipay (unpaid, then paid), success. */
@RunWith(RobolectricTestRunner.class)
public class TFIkaPayBankListActivityTest {

	@Test
	public void submittedOrderIsPaidThroughAlipay() {
		TFConfirmSubmitIkaOrderActivity confirm = toConfirm(5, "G103");
		TextView free = (TextView) confirm.findViewById(R.id.tf_free_button);
		waitFor(() -> free.getText().toString().startsWith("无偿代购服务：按顺序排队出票，当前排队"));
		confirm.findViewById(R.id.submit_success_pay_order).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		TFIkaPayBankListActivity pay = next(confirm, TFIkaPayBankListActivity.class);
		String seqNo = pay.getIntent().getStringExtra("order_number");
		assertEquals(seqNo, TrainAgentApi.lastOrder(((MatrixApplication) pay.getApplication()).getUid()));
		assertEquals("N", TrainAgentApi.orderStatus(seqNo));

		// Alipay answers not paid: the screen stays, with the notice
		pay.findViewById(R.id.alipay_client_layout).performClick();
		String notice = pay.getString(R.string.common_attention_notice);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& notice.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());

		// paid: the success screen; Alipay's server then notifies the agent, which issues the ticket
		SecurePayService.setNextPaymentPaid(true);
		pay.findViewById(R.id.alipay_client_layout).performClick();
		waitFor(pay::isFinishing);
		TFIkaSubmitOrderSuccessActvity success = next(pay, TFIkaSubmitOrderSuccessActvity.class);
		assertTrue(TrainAgentApi.paid(seqNo, "2013000001"));
		assertEquals("F", TrainAgentApi.orderStatus(seqNo));
		success.findViewById(R.id.order_list_button).performClick();
		assertTrue(shadowOf(success).getNextStartedActivity().getBooleanExtra(TFIkaOrderListActivity.EXTRA_IS_FROM_ORDER_SUCCESS, false));
		idle();
	}
}

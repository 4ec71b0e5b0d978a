/*
 * Follows an agent order from its confirm screen through submit and an Alipay payment to the
 * success screen. The confirm screen's queue text must load before submit is pressed. The first
 * payment attempt runs while the Alipay stub answers unpaid and must leave the pay screen open
 * with a notice dialog. After `setNextPaymentPaid(true)` the second attempt finishes the pay
 * screen, the stub agent's order status changes, and the order list opened from the success screen
 * shows the order as booked.
 */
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

import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.R;

import com.alipay.msp.SecurePayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TrainAgentApi;

/** An agent order: confirm, submit, pay through Alipay (unpaid, then paid), success, the order listed booked. */
@RunWith(RobolectricTestRunner.class)
public class TFIkaPayBankListActivityTest {

	@Test
	public void submittedOrderIsPaidThroughAlipay() {
		TFConfirmSubmitIkaOrderActivity confirm = toConfirm(5, "G103");
		TextView free = (TextView) confirm.findViewById(R.id.tf_free_button);
		// The free-service text gets its queue suffix only after the queue data arrives, so
		// submitting earlier would race that load.
		waitFor(() -> free.getText().toString().startsWith("无偿代购服务：按顺序排队出票，当前排队"));
		confirm.findViewById(R.id.submit_success_pay_order).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		TFIkaPayBankListActivity pay = next(confirm, TFIkaPayBankListActivity.class);
		// The order number passed to the pay screen must match the user's last order on the stub
		// agent, which ties the screen to the order just submitted.
		String seqNo = pay.getIntent().getStringExtra("order_number");
		assertEquals(seqNo, TrainAgentApi.lastOrder(((MatrixApplication) pay.getApplication()).getUid()));
		assertEquals("N", TrainAgentApi.orderStatus(seqNo));

		// Alipay answers not paid: the screen stays, with the notice
		pay.findViewById(R.id.alipay_client_layout).performClick();
		String notice = pay.getString(R.string.common_attention_notice);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& notice.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// `getNextStartedActivity` also consumes the pending start, so a null here shows that the
		// unpaid answer opened no screen.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());

		// paid: Alipay's server notifies the agent, which issues the ticket; the success screen, the list shows it booked
		SecurePayService.setNextPaymentPaid(true);
		pay.findViewById(R.id.alipay_client_layout).performClick();
		waitFor(pay::isFinishing);
		TFIkaSubmitOrderSuccessActvity success = next(pay, TFIkaSubmitOrderSuccessActvity.class);
		assertEquals("F", TrainAgentApi.orderStatus(seqNo));
		success.findViewById(R.id.order_list_button).performClick();
		// The list is expected to know it was opened from the success screen, through the boolean
		// extra whose default here is false.
		assertTrue(shadowOf(success).peekNextStartedActivity().getBooleanExtra(TFIkaOrderListActivity.EXTRA_IS_FROM_ORDER_SUCCESS, false));
		TFIkaOrderListActivity orders = next(success, TFIkaOrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		// Exactly one row is expected, the order just paid.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("订票成功", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_status_text))
				.getText().toString());
		idle();
	}
}

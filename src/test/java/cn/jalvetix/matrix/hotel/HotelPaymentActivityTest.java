package cn.jalvetix.matrix.hotel;

import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.payByCard;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.prepay;
import static cn.jalvetix.matrix.hotel.HotelOrderTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;

import com.umpay.creditcard.android.UmpayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.HotelOrderApi;

@RunWith(RobolectricTestRunner.class)
public class HotelPaymentActivityTest {

	@Test
	public void paidPrepayOrderOpensTheSuccessScreen() {
		HotelPaymentActivity pay = prepay(23);
		UmpayActivity.setNextPaymentPaid(true);
		payByCard(pay);
		Intent intent = started(pay, HotelOrderSuccessActivity.class);
		HotelOrderSuccessActivity ok = Robolectric.buildActivity(HotelOrderSuccessActivity.class, intent).setup().get();
		assertEquals(ok.getString(R.string.mx_order_success_message_with_refund_from_prepay),
				((TextView) ok.findViewById(R.id.extra_message)).getText().toString());
	}

	@Test
	public void unpaidPrepayOrderStaysWaiting() {
		HotelPaymentActivity pay = prepay(24);
		payByCard(pay);
		assertEquals(pay.getString(R.string.mx_trade_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		String no = ((HotelOrderItem) pay.getIntent().getSerializableExtra("extra_order_item")).getNum();
		assertEquals("W", HotelOrderApi.order(no).get("status"));
	}
}

/*
 * Checks that ContactUsActivity's phone row starts a call intent to the hot line and its email row
 * starts a mailto intent built from the R.string.mx_email resource. No server is needed, because
 * both rows only fire intents, which Robolectric records.
 */
package cn.jalvetix.matrix.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

	@Test
	public void callsTheHotLineAndMailsTheServiceAddress() {
		ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		a.findViewById(R.id.mobile_title_layout).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The data string is checked as built, with the double slash after tel:.
		assertEquals("tel://400-555-0100", call.getDataString());

		a.findViewById(R.id.email_title_layout).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The expected address is read from the same resource the screen uses.
		assertEquals("mailto:" + a.getString(R.string.mx_email), mail.getDataString());
	}
}

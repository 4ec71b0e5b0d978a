/*
 * Tests registration against the stub server. A number gets an SMS code, which the stub server
 * records and the test reads back, and the account only exists after the matching passwords are
 * submitted with that code. The second test checks two refusals: one made on the screen and one
 * made by the server.
 */
package cn.jalvetix.matrix.common.activity;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.newPhone;
import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.UserApi;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

	@Test
	public void registersWithTheVerifyCodeFromTheSms() {
		StubServer.start();
		String phone = newPhone();
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username_edit)).setText(phone);
		a.findViewById(R.id.sms_button).performClick();
		// The success toast is the sign that the server has answered and recorded the code.
		waitFor(() -> a.getString(R.string.send_vertify_code_success).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.pwd_edit)).setText("new123");
		((EditText) a.findViewById(R.id.confirm_pwd_edit)).setText("new123");
		((EditText) a.findViewById(R.id.vertify_code_edit)).setText(UserApi.lastVerifyCode(phone));
		// Registering must finish the screen, and the new password must then work on the server.
		a.findViewById(R.id.register_button).performClick();
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.register_pwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserApi.login(phone, "new123").contains("<user id="));
	}

	@Test
	public void aMismatchedPasswordOrAWrongVerifyCodeIsRefused() {
		StubServer.start();
		String phone = newPhone();
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username_edit)).setText(phone);
		((EditText) a.findViewById(R.id.pwd_edit)).setText("new123");
		((EditText) a.findViewById(R.id.confirm_pwd_edit)).setText("new124");
		((EditText) a.findViewById(R.id.vertify_code_edit)).setText("000000");
		a.findViewById(R.id.register_button).performClick();
		// This is checked at once, with no wait, so the password mismatch is refused before any
		// reply could arrive.
		assertEquals(a.getString(R.string.err_conform_pwd_diff), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.confirm_pwd_edit)).setText("new123");
		a.findViewById(R.id.register_button).performClick();
		// With the passwords now matching, the made-up code reaches the server, and the server's
		// message becomes the toast.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// No account was created for the number.
		assertFalse(UserApi.login(phone, "new123").contains("<user id="));
	}
}

/*
 * Tests resetting the password of an existing stub-server user, using the SMS code the stub server
 * recorded. Afterwards only the new password logs in.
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
public class UserResetPwdActivityTest {

	@Test
	public void resetsThePasswordWithTheVerifyCode() {
		StubServer.start();
		String phone = newPhone();
		UserApi.createUser(phone, "old123", "赵六");
		UserResetPwdActivity a = Robolectric.buildActivity(UserResetPwdActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username_edit)).setText(phone);
		a.findViewById(R.id.sms_button).performClick();
		// Waits until the stub server has recorded a code for this number.
		waitFor(() -> UserApi.lastVerifyCode(phone) != null);

		((EditText) a.findViewById(R.id.pwd_edit)).setText("reset9");
		((EditText) a.findViewById(R.id.confirm_pwd_edit)).setText("reset9");
		((EditText) a.findViewById(R.id.vertify_code_edit)).setText(UserApi.lastVerifyCode(phone));
		// The reset screen's submit button has the id register_button.
		a.findViewById(R.id.register_button).performClick();
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());
		// Both logins go straight to the server, so they check what it stored.
		assertTrue(UserApi.login(phone, "reset9").contains("<user id="));
		assertFalse(UserApi.login(phone, "old123").contains("<user id="));
	}
}

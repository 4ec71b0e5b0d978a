package cn.jalvetix.matrix.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.jalvetix.matrix.R;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Waiting for replies of the stand-in server, and a logged-in session, for the account and misc tests. */
public final class AccountTestSupport {

	private static int sPhone = (int) (System.nanoTime() % 1000000);

	private AccountTestSupport() {
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A phone number no other test uses. */
	public static synchronized String newPhone() {
		return String.format("139%08d", sPhone++);
	}

	/** Logs in through the login screen (auto-login left on, as the screen starts). */
	public static void login(String phone, String pwd) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.mobile_edit)).setText(phone);
		((EditText) a.findViewById(R.id.password_edit)).setText(pwd);
		a.findViewById(R.id.login_button).performClick();
		waitFor(a::isFinishing);
	}
}

/*
 * Submits feedback text with a contact number and checks three things: the screen closes with the
 * success toast, and the server's latest stored feedback starts with both values.
 */
package cn.jalvetix.matrix.misc;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jalvetix.matrix.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MiscApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void feedbackReachesTheServer() {
		StubServer.start();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.feedback_content_edit)).setText("酒店列表希望能按距离排序");
		((EditText) a.findViewById(R.id.contact_content_edit)).setText("13900001111");
		a.findViewById(R.id.submit_button).performClick();
		// The screen finishes only after the post succeeds, so this waits for the round trip to
		// the server.
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> all = MiscApi.feedbacks();
		// The last entry on the server is taken to be the one this test just sent.
		String text = all.get(all.size() - 1).get("feedback");
		// The stored text is the content, then the contact in a [contact:…] tag, each followed by
		// a newline. startsWith allows anything the screen appends after that.
		assertTrue(text, text.startsWith("酒店列表希望能按距离排序\n[contact:13900001111]\n"));
	}
}

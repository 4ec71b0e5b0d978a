/*
 * Opens help and information screens directly with hand-built intents and checks what each one
 * shows. The checks cover the help WebView's loaded URL, insurance text built from intent extras,
 * the refund manifest expanding on a tap, and an action bar title. All the screens sit in one
 * test, so the first failing assertion skips the checks after it.
 */
package cn.jalvetix.matrix.train.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jalvetix.matrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, policy, insurance and terms pages, opened with the intents their callers build. */
@RunWith(RobolectricTestRunner.class)
public class TFHelpAndInfoPagesTest {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass fills in the target component on the given intent, so callers only supply
		// extras, and setup runs create, start and resume.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void helpAndInsurancePagesShowTheirContent() {
		TFHelpActivity help = open(TFHelpActivity.class, new Intent());
		String url = shadowOf((WebView) help.findViewById(R.id.browse)).getLastLoadedUrl();
		// Only the part up to rand= is compared, and the value that follows it is left unchecked.
		assertTrue(url, url.startsWith("http://help.example/trainfinder/help/tip?client_agent=Android&market="
				+ help.getString(R.string.channel_id) + "&rand="));

		TFInsuranceInfo info = open(TFInsuranceInfo.class, new Intent().putExtra("PASSENGER_NAME", "张三")
				.putExtra("PASSENGER_ID", "110101199001011237").putExtra("INSURANCE_NO", "HT20140101001"));
		// The policy number extra is shown exactly as it was passed in.
		assertEquals("HT20140101001", text(info, R.id.tf_passenger_insurance_no));
		assertEquals("*拨打400-6095-509进行保单查询。", text(info, R.id.tf_insurance_tel_info));

		TFInsuranceExplain explain = open(TFInsuranceExplain.class, new Intent().putExtra(TFInsuranceExplain.INSURANCE_PRICE, "20"));
		// The price extra of 20 is shown with the per-person suffix appended.
		assertEquals("20元/人", text(explain, R.id.tf_ticket_insurance_price));
		assertEquals("意外身故、残疾保险金200000元，意外医疗保险金20000元，保险期间为乘车当日。",
				text(explain, R.id.tf_ticket_insurance_extent));

		TFManifestActivity manifest = open(TFManifestActivity.class, new Intent());
		manifest.findViewById(R.id.refund_manifest_title).performClick();
		// Tapping the refund title makes the refund text visible.
		assertEquals(View.VISIBLE, manifest.findViewById(R.id.refund_manifest_text).getVisibility());

		TFAlipayInsuranceManifestActivity alipay = open(TFAlipayInsuranceManifestActivity.class, new Intent());
		assertEquals("保险说明", alipay.getSupportActionBar().getTitle());
	}
}

package cn.jalvetix.matrix.model.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Dialog;
import android.util.Xml;
import android.widget.TextView;
import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.model.parser.adapter.MatrixVersionAdapter;

/** The aapt resources reach Robolectric, and a server reply is parsed through android.util.Xml. */
@RunWith(RobolectricTestRunner.class)
public class ResourceParserChainTest {

	@Test
	public void loadingDialogInflatesItsLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = DisplayUtils.showLoadingDialog(activity, true);
		TextView text = (TextView) dialog.findViewById(R.id.loading_text);
		assertEquals(activity.getString(R.string.mx_loading_dialog_text), text.getText().toString());
	}

	@Test
	public void versionReplyIsParsed() throws Exception {
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data code=\"0\" version=\"2.0.1\" forceUpdate=\"N\">"
				+ "<reason>新功能</reason><desc>修复</desc><urls><url>http://download.vendor.example/apk/m.apk</url></urls></data>";
		MatrixVersionAdapter adapter = new MatrixVersionAdapter();
		Xml.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), Xml.Encoding.UTF_8,
				new MatrixVersionParser(adapter));
		assertEquals("0", adapter.getCode());
		assertEquals("2.0.1", adapter.getVersion());
		assertEquals("新功能", adapter.getReason());
		assertEquals("http://download.vendor.example/apk/m.apk", adapter.getUrl());
	}
}

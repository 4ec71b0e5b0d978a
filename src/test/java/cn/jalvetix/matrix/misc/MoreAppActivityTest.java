/*
 * Loads the recommended-app list from the server, downloads the second app through its confirm
 * dialog, and checks the install intent. The saved APK must match the server's file byte for byte.
 */
package cn.jalvetix.matrix.misc;

import static cn.jalvetix.matrix.common.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.AppItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

	@Test
	public void listsTheRecommendedAppsAndDownloadsOne() throws Exception {
		StubServer.start();
		MoreAppActivity a = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_more_apps);
		// The adapter fills in only after the reply arrives, and the server lists two apps.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("火车票达人", ((AppItem) list.getAdapter().getItem(1)).getName());

		// No row view is passed; only the position and id reach the click listener.
		list.performItemClick(null, 1, 1);
		// The click shows a dialog, and confirming it starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent is started only after the download finishes, so the test polls for
		// it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(a.getFilesDir(), "temp_ika.apk"), apk);
		// Byte equality shows the whole file was written, not just part of it.
		assertArrayEquals(Files.readAllBytes(StubServer.data("files/apk/TrainFinder-app.apk")), Files.readAllBytes(apk.toPath()));
	}
}

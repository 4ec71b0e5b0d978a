package cn.jalvetix.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MatrixApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DbgStart {
	@Before
	public void setUp() {
		StubServer.start();
	}

	static void dump(long t0, String what) {
		System.out.println("DBG " + what + " at " + (System.currentTimeMillis() - t0));
		try {
			java.lang.reflect.Field f = android.os.AsyncTask.class.getDeclaredField("sDefaultExecutor"); f.setAccessible(true);
			Object ex = f.get(null);
			StringBuilder b = new StringBuilder("DBG   executor " + ex);
			for (java.lang.reflect.Field g : ex.getClass().getDeclaredFields()) { g.setAccessible(true); b.append(" ").append(g.getName()).append("=").append(g.get(ex)); }
			System.out.println(b);
			java.lang.reflect.Field h = android.os.AsyncTask.class.getDeclaredField("THREAD_POOL_EXECUTOR"); h.setAccessible(true);
			System.out.println("DBG   pool " + h.get(null));
		} catch (Exception e) { e.printStackTrace(); }
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey().getName().startsWith("AsyncTask") || e.getKey().getName().startsWith("pool")) {
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < Math.min(40, e.getValue().length); i++) b.append("\n      ").append(e.getValue()[i]);
				System.out.println("DBG   " + e.getKey().getName() + " " + e.getKey().getState() + b);
			}
		}
	}

	@Test
	public void a() throws Exception {
		long t0 = System.currentTimeMillis();
		MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
		System.out.println("DBG created " + (System.currentTimeMillis() - t0));
		for (int i = 0; i < 300 && !start.isFinishing(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
		System.out.println("DBG finishing " + start.isFinishing() + " " + (System.currentTimeMillis() - t0));
		MatrixApplication app = (MatrixApplication) start.getApplication();
		Intent next = shadowOf(start).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		for (int i = 0; i < 600 && app.getUid() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50);
			if (i % 60 == 30) dump(t0, "uid wait");
		}
		System.out.println("DBG uid " + app.getUid() + " " + (System.currentTimeMillis() - t0));
		java.lang.reflect.Field r = MatrixApplication.class.getDeclaredField("mTempUidReply"); r.setAccessible(true);
		java.lang.reflect.Field r2 = MatrixApplication.class.getDeclaredField("mCityVersionReply"); r2.setAccessible(true);
		System.out.println("DBG reply " + r.get(app) + " city " + r2.get(app) + " ids " + MatrixApplication.mUserTempIdTaskId + " " + MatrixApplication.mCityVersionTaskId);
	}

	@Test
	public void b() throws Exception {
		long t0 = System.currentTimeMillis();
		MatrixApi.publish("1.1.0", true, "修复支付问题");
		try {
			MatrixActivity start = Robolectric.buildActivity(MatrixActivity.class).setup().get();
			for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50);
				if (i % 60 == 30) dump(t0, "dialog wait");
			}
			System.out.println("DBG dialog " + ShadowAlertDialog.getLatestAlertDialog() + " " + (System.currentTimeMillis() - t0) + " finishing=" + start.isFinishing() + " next=" + shadowOf(start).peekNextStartedActivity() + " dialogs=" + ShadowAlertDialog.getShownDialogs() + " net=" + ((MatrixApplication) start.getApplication()).getNetworkState() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			java.lang.reflect.Field f = MatrixActivity.class.getDeclaredField("mMatrixVersionTaskId"); f.setAccessible(true);
			java.lang.reflect.Field g = MatrixActivity.class.getDeclaredField("mMatrixVersionAdapter"); g.setAccessible(true);
			System.out.println("DBG task=" + f.get(start) + " adapter=" + g.get(start));
		} finally {
			MatrixApi.resetReleases();
		}
	}
}

// Stand-in for the 91 analytics SDK's AnalyticsEngine (package comndanalytics), written from the
// in-tree com/nd/analytics/NdAnalytics: keeps sessions and events in memory (and the debug log)
// and sends nothing anywhere. A session stopped less than the continuous-session time ago goes on
// when started again.
package comndanalytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nd.analytics.NdAnalyticsDelegate;
import com.nd.analytics.NdAnalyticsSettings;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsEngine {
	private static final String TAG = "91Analytics";
	private final List<String> mRecords = new ArrayList<String>();
	private boolean mRunning;
	private long mContinuousSessionMillis = 10 * 1000;
	private int mSession;
	private long mSessionStoppedAt = -1;
	private boolean mInSession;

	/**
	 * @return the application's meta-data "NdChannel", or "" when it has none
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("NdChannel") != null) {
				return String.valueOf(info.metaData.get("NdChannel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public void start(Context context, NdAnalyticsSettings settings, NdAnalyticsDelegate delegate) {
		mRunning = true;
		record("start " + context.getPackageName());
	}

	public void shutdown() {
		mRunning = false;
		record("shutdown");
	}

	public void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public void onStartSession(Context context) {
		long now = System.currentTimeMillis();
		if (!mInSession && (mSessionStoppedAt < 0 || now - mSessionStoppedAt > mContinuousSessionMillis)) {
			mSession++;
			record("session " + mSession + " start");
		}
		mInSession = true;
	}

	public void onStopSession(Context context) {
		if (mInSession) {
			mInSession = false;
			mSessionStoppedAt = System.currentTimeMillis();
			record("session " + mSession + " stop");
		}
	}

	public void setContinuousSessionMillis(long millis) {
		mContinuousSessionMillis = millis;
	}

	private synchronized void record(String line) {
		if (mRunning || line.startsWith("shutdown")) {
			Log.d(TAG, line);
			mRecords.add(line);
			if (mRecords.size() > 200) {
				mRecords.remove(0);
			}
		}
	}
}

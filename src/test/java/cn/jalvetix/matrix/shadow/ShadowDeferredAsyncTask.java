/*
 * Makes an AsyncTask that is executed on the main thread hand its work to the executor only when
 * the main looper runs a posted message. The caller's following statements therefore finish before
 * the background step can begin, while calls made from other threads reach the executor unchanged.
 */
package cn.jalvetix.matrix.shadow;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Host part, not the app's: a task started on the main thread begins its background work only
 * after the main thread's current step, as on a device, where a reply takes longer than the
 * caller's next statements. The screens keep the id that execute hands back
 * (mTaskId = service.getDataFromService(..)) and compare it in onDataParse on the worker; the
 * in-process stand-in answers so fast that the worker could otherwise get there first.
 */
@Implements(AsyncTask.class)
public class ShadowDeferredAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {

	@Implementation
	@Override
	@SuppressWarnings("unchecked")
	protected AsyncTask<Params, Progress, Result> executeOnExecutor(final Executor executor, Params... params) {
		Executor deferred = executor;
		// A task started off the main thread keeps the executor it was given.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final Handler main = new Handler(Looper.getMainLooper());
			// Each runnable is posted rather than run at once, so the executor sees it only when
			// the paused main looper is next advanced; a test must idle the looper before the work
			// can begin.
			deferred = task -> main.post(() -> executor.execute(task));
		}
		return super.executeOnExecutor(deferred, params);
	}
}

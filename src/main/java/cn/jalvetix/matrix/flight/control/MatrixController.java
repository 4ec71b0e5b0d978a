/*
 * Base for the service controllers: keeps a registry of one reflectively built instance per
 * subclass, tracks the latest async task across all subclasses, and relays Controller results to
 * listeners on the handler's thread. init must supply a Context before isOpenNetwork can report
 * anything but false.
 */
package cn.jalvetix.matrix.flight.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.jalvetix.core.Controller;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.core.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * <p>
 * Base controller: keeps one instance per subclass and posts the listener
 * callbacks to the handler's thread.
 */
public class MatrixController extends Controller {

	/**
	 * Static and shared by every subclass, so it refers only to the future of the most recent call
	 * made through either controller's call method.
	 */
	protected static Future<?> lastTask;

	private static Map<Class<? extends MatrixController>, MatrixController> registry = new HashMap<Class<? extends MatrixController>, MatrixController>();
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, which is whichever
	 * thread first initializes the subclass, so callbacks run there.
	 */
	private Handler mHandler = new Handler();

	protected static Context context;

	public MatrixController(Service clientService) {
		super(clientService);
	}

	public static void init(Context context) {
		MatrixController.context = context;
	}

	public static MatrixController getInstance(
			Class<? extends MatrixController> clazz) {
		// On a reflection failure the stack trace is printed and null is stored, so later lookups
		// for that class also return null.
		MatrixController instance = registry.get(clazz);
		if (instance == null) {
			try {
				Constructor<? extends MatrixController> constructor = clazz
						.getDeclaredConstructor();
				// Needed because the subclasses declare private constructors.
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (NoSuchMethodException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (InvocationTargetException e) {

				e.printStackTrace();
			}
			registry.put(clazz, instance);
		}
		return instance;
	}

	public static void cancelLastTask() {
		if (lastTask != null) {
			lastTask.cancel(true);
			lastTask = null;
		}
	}

	@Override
	protected void succeed(final ControllerListener listener,
			final Response response) {
		// Posting moves the callback to the handler's thread; a null listener makes the posted
		// task do nothing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.succeed(response);
				}
			}
		});
	}

	@Override
	protected void fail(final ControllerListener listener, final int code,
			final String message, final Response response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.fail(code, message, response);
				}
			}
		});
	}

	@Override
	protected void occurException(final ControllerListener listener,
			final Exception exception) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.occurException(exception);
				}
			}
		});
	}

	public static boolean isOpenNetwork() {
		if(context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns false when init was never called or there is no active network.
			if (connManager.getActiveNetworkInfo() != null) {
				return connManager.getActiveNetworkInfo().isAvailable();
			}
		}
		return false;
	}

}

/*
 * Creates the flight host's single controller and, while doing so, passes a client description
 * query string to Request.setBasicParams; resetBasicParams builds and installs that same string
 * again later. Calls go through call, which runs the named service method asynchronously and
 * records the future as the shared last task.
 */
package cn.jalvetix.matrix.flight.control;

import android.os.Build;

import cn.jalvetix.matrix.MatrixApplication;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Request;
import com.jalvetix.product.matrix.ClientService;

/**
 * <p>
 * Controller for requests to the flight server api; sets the client's basic
 * request parameters.
 */
public class FlightController extends MatrixController {

	public static final String HOST = "http://matrix.example";



	/**
	 * Set when the class is first initialized, so the constructor and its setBasicParams call run
	 * on the first use of call or resetBasicParams; reading HOST alone does not trigger this
	 * because it is a compile-time constant.
	 */
	static MatrixController instance = getInstance(FlightController.class);

	private FlightController() {
		super(new ClientService(HOST));
		StringBuilder params = new StringBuilder();
		// No separator follows Android, so a release of 9 yields clientPlatformName=Android9.
		params.append("clientPlatformName").append("=").append("Android").append(android.os.Build.VERSION.RELEASE);
		params.append("&");
		params.append("clientAppName").append("=").append("Matirx");
		params.append("&");
		params.append("clientAppVersion").append("=").append(MatrixApplication.VERSION_NAME);
		params.append("&");
		params.append("clientAppMarketName").append("=").append(MatrixApplication.MARKET);
		Request.setBasicParams(params.toString());
	}

	public final static void call(ClientService.MatrixService matrixService,
			ControllerListener listener, Object... args) {
		if (instance == null) {
			throw new IllegalStateException("instance has not been initialized");
		}
		lastTask = instance.callAsync(matrixService.methodName(), listener, args);
	}
	
	public static void resetBasicParams(){
		Request.setBasicParams(null);//避免重复使用basicParams
		StringBuilder params = new StringBuilder();
		params.append("clientPlatformName").append("=").append("Android").append(android.os.Build.VERSION.RELEASE);
		params.append("&");
		params.append("clientAppName").append("=").append("Matirx");
		params.append("&");
		params.append("clientAppVersion").append("=").append(MatrixApplication.VERSION_NAME);
		params.append("&");
		params.append("clientAppMarketName").append("=").append(MatrixApplication.MARKET);
		Request.setBasicParams(params.toString());
	}
}

/*
 * Routes train service calls to a fixed API host through one static controller. When constructed,
 * it registers basic parameters describing the client platform, app name, version and market.
 */
package cn.jalvetix.matrix.train.control;

import android.os.Build;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.flight.control.FlightController;
import cn.jalvetix.matrix.flight.control.MatrixController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Request;
import com.jalvetix.product.matrix.TrainClientService;

public class TrainController extends MatrixController {
	
 private static String host = "http://api.example/trainfinder2";
	
	static MatrixController instance = getInstance(TrainController.class);

	/**
	 * Throws IllegalStateException until instance is set, then starts the named service call
	 * asynchronously and stores it in lastTask.
	 */
	public static final void call(TrainClientService.MatrixService service, ControllerListener listener, Object... args) {
		if (instance == null) {
			throw new IllegalStateException("instance has not been initialized");
		}
		lastTask = instance.callAsync(service.methodName(), listener, args);
	}
	
	private TrainController() {
		super(new TrainClientService(host));
		StringBuilder sb=new StringBuilder();
		// The release is appended with no separator, so Android release 4.4 gives
		// clientPlatformName=Android4.4.
		sb.append("clientPlatformName").append("=").append("Android").append(Build.VERSION.RELEASE);
		sb.append("&");
		sb.append("clientAppName").append("=").append("Matirx");
		sb.append("&");
		sb.append("clientAppVersion").append("=").append(MatrixApplication.VERSION_NAME);
		sb.append("&");
		sb.append("clientAppMarketName").append("=").append(MatrixApplication.MARKET);
		Request.setBasicParams(sb.toString());
	}

}

/*
 * Routes train agent service calls through one static controller bound to a fixed agent host, and
 * registers the basic query parameters sent with requests. The call method refuses to run before
 * that instance exists and records each started task in lastTask.
 */
package cn.jalvetix.matrix.train.control;

import cn.jalvetix.matrix.flight.control.MatrixController;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Request;
import com.jalvetix.product.matrix.TrainClientService;

public class TrainAgentController extends MatrixController {
	
	private  static String host = "http://agent.example:80";
	
	static MatrixController instance = getInstance(TrainAgentController.class);

	/**
	 * Throws IllegalStateException when instance is null; otherwise starts an asynchronous call by
	 * the service's method name.
	 */
	public static final void call(TrainClientService.MatrixService service, ControllerListener listener, Object... args) {
		if (instance == null) {
			throw new IllegalStateException("instance has not been initialized");
		}
		lastTask = instance.callAsync(service.methodName(), listener, args);
	}
	
	private TrainAgentController() {
		super(new TrainClientService(host));
		StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("partner_id").append("=").append("00001");
		strBuilder.append("&");
		strBuilder.append("client_agent").append("=").append("Android");
		strBuilder.append("&");
		strBuilder.append("market=").append("develop");
		Request.setBasicParams(strBuilder.toString());
	}
	
	/**
	 * Clears the basic parameters, then rebuilds the same string the constructor sets:
	 * partner_id=00001&client_agent=Android&market=develop.
	 */
	public static void resetBasicParams() {
		Request.setBasicParams(null);
		StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("partner_id").append("=").append("00001");
		strBuilder.append("&");
		strBuilder.append("client_agent").append("=").append("Android");
		strBuilder.append("&");
		strBuilder.append("market=").append("develop");
		Request.setBasicParams(strBuilder.toString());
	}

}

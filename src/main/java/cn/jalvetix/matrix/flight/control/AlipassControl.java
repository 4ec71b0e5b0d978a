/*
 * Holds one reflectively created controller for the apps host and runs service calls
 * asynchronously through it by method name.
 */
package cn.jalvetix.matrix.flight.control;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.matrix.ClientService;

public class AlipassControl extends MatrixController {


	static MatrixController instance = getInstance(AlipassControl.class);
	private AlipassControl() {
		super(new ClientService("http://apps.matrix.example"));
	}

	public final static void call(ClientService.MatrixService matrixService,
			ControllerListener listener, Object... args) {
		if (instance == null) {
			throw new IllegalStateException("instance has not been initialized");
		}
		// lastTask is static in the base class, so this overwrites the future from whichever
		// controller was called last.
		lastTask = instance.callAsync(matrixService.methodName(), listener, args);
	}

}

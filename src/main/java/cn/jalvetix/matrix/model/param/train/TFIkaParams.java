/*
 * Base for client requests to the backend service. Every subclass starts as a POST with market,
 * format, client agent and the application's version name already set.
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

import cn.jalvetix.matrix.MatrixApplication;

public abstract class TFIkaParams extends MTHttpParams {
	
    public TFIkaParams()
	{
		super("http://backend.example/service", true);
		setParam("market", "Android");
		setParam("format", "xml");
		setParam("client_agent", "Android");
		setParam("client_version", MatrixApplication.VERSION_NAME);
	}
}

/*
 * POST parameters for the client disclaimer path on the backend service. They ask for plain text
 * and give a fixed request source.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFDisclaimerParams extends TFHttpParams {
	
	 public TFDisclaimerParams()
	    {
	        super("http://backend.example/service", true);
	        setParam(KEY_URI, "/client/disclaimer");
	        setParam("req_source", "Matrix");
	        setParam("format", "text");
	    }
}

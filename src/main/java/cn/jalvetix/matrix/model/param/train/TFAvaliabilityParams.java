/*
 * Parameters for an availability request, sent as POST to the backend service path and asking for
 * an XML response.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFAvaliabilityParams extends TFHttpParams {
		
	 public TFAvaliabilityParams()
    {
        super("http://backend.example/service", true);
        setParam(KEY_URI, "/system/availability");
        setParam("format", "xml");
    }
}

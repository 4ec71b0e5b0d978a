/*
 * A client version query built on the common client parameters; it adds only the version path.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFCheckUpdateParams extends TFIkaParams {
	
    public TFCheckUpdateParams()
	{
		super();
		setParam("uri", "/client/version");
	}
}

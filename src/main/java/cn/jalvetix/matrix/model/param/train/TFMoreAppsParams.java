/*
 * Keeps the TFIkaParams defaults and only points the "uri" parameter at the recommendation list.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFMoreAppsParams extends TFIkaParams {

    public TFMoreAppsParams() {
        setParam("uri","/client/recommend");
    }
}

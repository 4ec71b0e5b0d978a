/*
 * Parameters for the switch query, which pass the same address to the MTHttpParams constructor and
 * to mURL.
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

public class TFPayIkaOnOffParams extends MTHttpParams {

    public TFPayIkaOnOffParams() {
        super("http://api.server.example/api", false);
        mURL = "http://api.server.example/api";
        // Writes to mParams directly; "req_source" is a fixed value, so this request takes no
        // caller input.
        mParams.put("uri", "/biz/common/switch.json");
        mParams.put("req_source", "TrainFinder");
    }
}

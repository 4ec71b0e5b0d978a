/*
 * Requests the switch JSON from a second backend host. When the request is built, the new-host
 * entry replaces the default host in the URL.
 */
package cn.jalvetix.matrix.model.param.train;

import com.jalvetix.train.util.Logger;

public class TFCheckAlipaySwitchParam extends TFHttpParams {

    public TFCheckAlipaySwitchParam()
    {
        Logger.e("product");
        setParam(KEY_NEW_HOST, "http://backend.example/service2");
        setParam(KEY_URI, "/biz/common/switch.json");
    }
}

/*
 * Parameters for an insurance info lookup: the host goes in "new_main", the path in "uri", and the
 * caller's tickets string is passed through unchanged.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFPayIkaGetInsurrenceInfoParams extends TFHttpParams {

    public TFPayIkaGetInsurrenceInfoParams(String tickets) {
        setParam("new_main", "http://api.server.example/api");
        setParam("uri", "/biz/payment/insurance/info.xml");
        setParam("tickets", tickets);
    }
}

/*
 * Parameters for a refund request, built like the change request: TFHttpParams gets the host under
 * "new_main", the refund path under "uri" and the order tickets string unchanged.
 */
package cn.jalvetix.matrix.model.param.train;

import com.jalvetix.train.util.Logger;

public class TFOrderReundIkaParams extends TFHttpParams {

    public TFOrderReundIkaParams(String orderTickets) {
        Logger.e("product");
        setParam("new_main","http://api.server.example/api");
        setParam("uri", "/biz/payment/refund.json");
        setParam("order_tickets", orderTickets);
    }
}

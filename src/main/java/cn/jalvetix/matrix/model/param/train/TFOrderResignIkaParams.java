/*
 * Parameters for a ticket change request: the host goes in "new_main", the path in "uri", and the
 * caller's order tickets string is sent as is.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFOrderResignIkaParams extends TFHttpParams {

    public TFOrderResignIkaParams(String orderTickets) {
        setParam("new_main", "http://api.server.example/api");
        setParam("uri", "/biz/payment/change.json");
        setParam("order_tickets", orderTickets);
    }
}

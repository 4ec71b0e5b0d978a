/*
 * Builds an order status check against a second backend host. Jackson serializes the list of order
 * numbers into a JSON array string, which is sent under "orders_no".
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class TFGetOrderStatusFromAgentParams extends MTHttpParams {
	
    /** URI of the order status check */
    private static final String KEY_ORDERS_URL = "/biz/payment/check/order.xml";

    public TFGetOrderStatusFromAgentParams(List<String> orders)
    {
        mURL="http://backend.example/service2";
        OrderNoParams param = new OrderNoParams();
        param.orders = orders;
        ObjectMapper mapper = new ObjectMapper();
        String orders_no = null;
        try
        {
            // A list of "A1" and "B2" becomes the text ["A1","B2"], and a null list becomes the
            // text null. If serialization throws, "orders_no" is set with a null value.
            orders_no = mapper.writeValueAsString(orders);
        } catch (Exception e)
        {
            // serialization failure leaves orders_no null
        }
        setParam("uri", KEY_ORDERS_URL);
        setParam("orders_no", orders_no);
    }

    public static class OrderNoParams
    {
        public List<String> orders;
    }

}

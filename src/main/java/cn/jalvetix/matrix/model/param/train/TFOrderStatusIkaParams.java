/*
 * Builds an order status query that sends all order numbers as one JSON string: the list is
 * wrapped in OrderNoParams, serialized with Jackson, and stored under "orders_no".
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class TFOrderStatusIkaParams extends MTHttpParams {

    public TFOrderStatusIkaParams(List<String> array) {
        mURL = "http://api.server.example/api";
        OrderNoParams params = new OrderNoParams();
        params.orders = array;
        ObjectMapper mapper = new ObjectMapper();
        String data = null;
        try {
            // For ["A1","B2"] this gives {"orders":["A1","B2"]}; if writing throws, the exception
            // is swallowed and data stays null, so "orders_no" is set to null.
            data = mapper.writeValueAsString(params);
        } catch (Exception e) {
        }
        setParam("uri","/biz/payment/check/order.xml");
        setParam("orders_no", data);
    }

    /**
     * Jackson serializes its single public field, so the field name becomes the JSON key.
     */
    public static class OrderNoParams {
        /**
         * 订单号码
         */
        public List<String> orders;
    }
}

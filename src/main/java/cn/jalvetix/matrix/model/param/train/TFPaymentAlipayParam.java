/*
 * Parameters for submitting an order to the payment system. order_id, price, expire_time and desc
 * come from the caller, while the request type, payment type, payment channel, app id and app
 * environment are fixed strings.
 */
package cn.jalvetix.matrix.model.param.train;

import com.jalvetix.train.util.Logger;

public class TFPaymentAlipayParam extends TFHttpParams {

    public TFPaymentAlipayParam(String type,String order_id,String channel,String price,String expire_time,String desc) {
        Logger.w("Debug");
        setParam("new_main", "http://apps.server.example");
        setParam("uri", "/payment/PaymentSystem.php");
        setParam("type", "order_submit");
        setParam("order_id", order_id);
        setParam("price", price);
        setParam("expire_time",expire_time);
        setParam("payment_type","0");
        setParam("desc",desc);
        setParam("appenv","system=android^version=1.4.0");
        setParam("payment_channel","3");
        setParam("app_id","7");
    }

}

/*
 * Builds the request parameters for submitting a ticket payment. The constructor hands a base
 * address to MTHttpParams, replaces mURL with the API address, and stores every caller value under
 * the server's snake_case key. All arguments pass through unchanged, so the caller must format the
 * dates, the price and the tickets string.
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.param.MTHttpParams;

public class TFIkaPayParams extends MTHttpParams {

    public TFIkaPayParams(String userName,
                      String password,
                      String mobile,
                      String orderNo,
                      String price,
                      String departure_date,
                      String departure_time,
                      String train_no,
                      String from,
                      String from_code,
                      String to,
                      String to_code,
                      String place_time,
                      String tickets) {
        super("http://dev.server.example:8033",true);
        mURL = "http://api.server.example/api";
        // The "uri" entry picks the endpoint path on the server at mURL and is stored like any
        // other parameter.
        setParam("uri","/biz/payment/submit.xml");
        setParam("user_name", userName);
        setParam("pass_word", password);
        setParam("mobile", mobile);
        setParam("order_no", orderNo);
        setParam("price", price);
        setParam("departure_date", departure_date);
        setParam("departure_time", departure_time);
        setParam("train_no", train_no);
        setParam("from", from);
        setParam("from_code", from_code);
        setParam("to",to);
        setParam("to_code",to_code);
        setParam("place_time",place_time);
        setParam("tickets", tickets);
    }
}

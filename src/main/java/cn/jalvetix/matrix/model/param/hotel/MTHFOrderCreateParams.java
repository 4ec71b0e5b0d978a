/*
 * Builds the parameters for creating a hotel order. The constructor stores the order-create path
 * under "uri", tags the request with sub-system "HF" and copies the booking, pricing and guest
 * arguments under their wire keys. Optional fields are added only when they are non-null. Every
 * value travels as a string, and nothing is parsed or validated here.
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

/**
 * Params of hotel order creating.
 */
public class MTHFOrderCreateParams extends MTHttpParams {
    
    /**
     * Callers pass 25 positional values, 24 of them strings, so swapping two arguments still
     * compiles and sends values under the wrong keys. The required values above the optional block
     * go to setParam as given, with no null check.
     */
    public MTHFOrderCreateParams(String uid, String hotel_id, String source_id, String rate_id, String room_id,
            String date_checkin, String date_checkout, String room_num, String room_price, String total_price,
            String adult_num, String guest_type, String guest_gender, String guest_name, String guest_mobile, String guest_email,
            String remark, String arrival_earliest_time, String arrival_latest_time, String rewardScore,
            String payment, String payment_channel, String lat, String lng, boolean isSale)
    {
        setParam("uri", "/matrix/order/create.xml");
        setParam("user_id", uid);
        setParam("sub_system", "HF");
        setParam("hotel_id", hotel_id);
        setParam("source_id", source_id);
        setParam("rate_id", rate_id);
        setParam("room_id", room_id);
        setParam("date_checkin", date_checkin);
        setParam("date_checkout", date_checkout);
        setParam("room_num", room_num);
        setParam("room_price", room_price);
        setParam("total_price", total_price);
        setParam("adult_num", adult_num);
        setParam("guest_name", guest_name);
        setParam("guest_mobile", guest_mobile);
        setParam("guest_email", guest_email);
        setParam("arrival_earliest_time", arrival_earliest_time);
        setParam("arrival_latest_time", arrival_latest_time);
        setParam("rewardScore", rewardScore);
        
        // optional
        if (guest_type != null)
            setParam("guest_type", guest_type);
        if (guest_email != null)
            setParam("guest_email", guest_email);
        if (remark != null)
            setParam("remark", remark);
        if (payment != null)
            setParam("payment", payment);
        if (payment_channel != null)
            setParam("payment_channel", payment_channel);
        if (lat != null)
            setParam("lat", lat);
        if (lng != null)
            setParam("lng", lng);
        if (guest_gender != null)
            setParam("guest_gender", guest_gender);
        // The sale flag becomes a fixed "last_minute"="Y" entry. When the flag is false the key is
        // left out rather than sent as "N".
        if (isSale)
            setParam("last_minute", "Y");
        
    }
}

/*
 * Parameters for the guarantee list endpoint, identified only by the caller's "user_id" and the
 * "source_id".
 */
package cn.jalvetix.matrix.model.param.hotel;

import cn.jalvetix.matrix.model.param.MTHttpParams;

public class MTHotelBankListParams extends MTHttpParams {
    public MTHotelBankListParams(String uid, String source_id)
    {
        setParam("uri", "/matrix/hf/guarantee/list.xml");
        setParam("user_id", uid);
        setParam("source_id", source_id);
    }
}

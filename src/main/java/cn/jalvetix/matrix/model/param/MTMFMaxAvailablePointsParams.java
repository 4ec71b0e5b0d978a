/*
 * Builds the POST for the most points a user can use, with the sub-system fixed to MF; the setters
 * add an optional channel, order, count and total price before the request is built.
 */
package cn.jalvetix.matrix.model.param;

public class MTMFMaxAvailablePointsParams extends MTHttpParams {
    public MTMFMaxAvailablePointsParams(String user_id) {
        setParam("uri", "/matrix/order/score/maxAviable.xml");
        setParam("user_id", user_id);
        setParam("sub_system", "MF");
    }
    
    public void setChannel(String channel_id){
    	setParam("channel_id",channel_id);
    }
    
    public void setOid(String order_id){
    	setParam("order_id",order_id);
    }
    
    public void setCount(String count){
    	setParam("count",count);
    }
    
    /**
     * The value goes out under total_price.
     */
    public void setSumPrice(String sumPrice){
    	setParam("total_price",sumPrice);
    }
}

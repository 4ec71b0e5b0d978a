/*
 * Builds a payment request in one of two shapes. The first constructor posts to the server's
 * payment creation path. The second posts an order_submit to the external payment system, whose
 * full URL replaces the base. The setters write straight into the map, overriding or adding fields
 * before the request is built.
 */
package cn.jalvetix.matrix.model.param;

public class MTPayOrderParams extends MTHttpParams {

	public MTPayOrderParams(String order_id, String sub_system, String payment_channel_id,
			String price) {
		setParam("uri", "/matrix/payment/create.xml");
		setParam("order_id", order_id);
		setParam("sub_system",sub_system);
		setParam("payment_channel_id", payment_channel_id);
		setParam("price", price);
	}
	
	public MTPayOrderParams(String app_id, String order_id, 
			String payment_channel, String price, String alipay_access_token) {
		setParam("uri", "https://apps.paysystem.example/payment/PaymentSystem.php");
		setParam("type", "order_submit");
		setParam("app_id", app_id);
		setParam("order_id", order_id);
		setParam("payment_channel", payment_channel);
		setParam("price", price);
		// Default value, replaced if setExpireTime is called afterwards.
		setParam("expire_time", "20");
		// A null access token is sent as an empty string.
		setParam("alipay_access_token", alipay_access_token != null ? 
				alipay_access_token : "");
	}
	
	/**
	 *  支付宝过期时间设置
	 * @param expire_time
	 */
	public void setExpireTime(String expire_time){
		mParams.put("expire_time", expire_time);
	}
	
	/**
	 * 支付宝抵扣积分
	 * @param deduct_point
	 */
	public void setDeductPoint(String deduct_point){
		mParams.put("deduct_points", deduct_point);
	}
	
	/**
	 * 支付描述
	 * @param desc
	 */
	public void setDescription(String desc){
		mParams.put("desc", desc);
	}
}

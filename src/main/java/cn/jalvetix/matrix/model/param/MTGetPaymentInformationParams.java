/*
 * Builds the POST for an order's payment details from user, order, channel, price and sub-system.
 */
package cn.jalvetix.matrix.model.param;

public class MTGetPaymentInformationParams extends MTHttpParams {
	
	public MTGetPaymentInformationParams(String user_id, String order_id,
			String payment_channel_id, String price, String point,String subSystem) {
		setParam("uri", "/matrix/order/payment.xml");
		setParam("user_id", user_id);
		setParam("sub_system", subSystem);
		setParam("order_id", order_id);
		setParam("payment_channel_id", payment_channel_id);
		setParam("price", price);

		// deductPoints is added only for a non-null point value.
		if (point != null) {
			setParam("deductPoints", point);
		}
	}
	
	/**
	 * Call this before getHttpUriRequest, because the request is built from the map at that
	 * moment.
	 */
	public void setDesc(String desc){
		setParam("desc", desc);
	}
}

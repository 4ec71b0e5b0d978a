/*
 * Builds the POST for the payment channel list, sending the sub-system under both sub_system and
 * source_sub_system.
 */
package cn.jalvetix.matrix.model.param;

public class MTPaymentChannelParams extends MTHttpParams {

	public MTPaymentChannelParams(String user_id, String source_sub_system) {
		setParam("uri", "/matrix/payment/channel/list.xml");
		setParam("user_id", user_id);
		setParam("sub_system",source_sub_system);
		setParam("source_sub_system", source_sub_system);
	}
	
}

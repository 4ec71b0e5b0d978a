/*
 * Carries the parsed order-creation reply as plain fields: the setters fill them and the getters
 * read them back, with no checks and no copying.
 */
package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelOrderItem;
import cn.jalvetix.matrix.model.parser.adapter.DefaultBasicAdapter;

import com.jalvetix.pay.Arguments;

/**
 * The answer to order/create.xml: the created order, or (code 1001) the payment code, channel
 * and phone of a guarantee the order still needs, which the server gives outside the order.
 */
public class HotelOrderCreateAdapter extends DefaultBasicAdapter {

	private HotelOrderItem mOrder;
	/**
	 * The three guarantee fields start null and change only through their setters; each is stored
	 * exactly as given, with no parsing.
	 */
	private String mPaymentCode;
	private String mPaymentChannel;
	private String mTel;
	private Arguments mArguments;

	/**
	 * Returns the order as last set, or null if setOrder was never called.
	 */
	public HotelOrderItem getOrder() {
		return mOrder;
	}

	public void setOrder(HotelOrderItem order) {
		mOrder = order;
	}

	public String getPaymentCode() {
		return mPaymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		mPaymentCode = paymentCode;
	}

	public String getPaymentChannel() {
		return mPaymentChannel;
	}

	public void setPaymentChannel(String paymentChannel) {
		mPaymentChannel = paymentChannel;
	}

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		mTel = tel;
	}

	public void setArguments(Arguments arguments) {
		mArguments = arguments;
	}
}

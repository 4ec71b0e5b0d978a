/*
 * Pairs the channel string with the SDK's Arguments object, on top of the shared code and message.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import com.jalvetix.pay.Arguments;

/**
 * A payment that payment/create.xml opened: the channel and what the payment SDK needs.
 */
public class PaymentAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	private String channel;

	/**
	 * Stored by reference as given. It stays null until setArguments is called.
	 */
	private Arguments arguments;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Arguments getArguments() {
		return arguments;
	}

	public void setArguments(Arguments arguments) {
		this.arguments = arguments;
	}
}

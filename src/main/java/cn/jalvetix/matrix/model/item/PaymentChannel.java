/*
 * Item that holds a payment channel's priority as an unparsed string.
 */
package cn.jalvetix.matrix.model.item;

public class PaymentChannel extends Item {

	private String mPriority;

	public void setPriority(String priority) {
		this.mPriority = priority;
	}

	public String getPriority() {
		return mPriority;
	}
}

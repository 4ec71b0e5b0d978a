/*
 * Plain public-field holder of four strings: amount, name, other and ticketKey.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class TFPayIkaInsuranceItem extends Item {

	public String amount;

	public String name;

	public String other;

	public String ticketKey;

}

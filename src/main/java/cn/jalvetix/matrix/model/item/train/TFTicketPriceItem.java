/*
 * Holds one price string per seat class, mirroring the eleven seat fields of TFTicketItem, plus an
 * isEnabled flag that starts true.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class TFTicketPriceItem extends Item {
	public String businessSeat;
	public String principalSeat;
	public String firstClassSeat;
	public String secondClassSeat;
	public String advancedSoftSleeper;
	public String softSleeper;
	public String hardSleeper;
	public String softSeat;
	public String hardSeat;
	public String noSeat;
	public String otherSeat;
	public boolean isEnabled = true; // 默认都是可以的
}

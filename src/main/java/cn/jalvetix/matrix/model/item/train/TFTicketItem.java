/*
 * Models one train from a remaining-ticket query: query parameters with preset defaults, station
 * codes and names, schedule fields, and one availability string per seat class. isHaveTicket
 * interprets a single availability string, and isEnabled and isOnlyHaveNoSeat apply it across the
 * seat-class fields to decide whether any ticket is left and whether the no-seat class is the only
 * one left. Prices are kept apart in a TFTicketPriceItem attached through setPriceList.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

import com.jalvetix.utils.Logger;

import org.apache.commons.lang3.StringUtils;

public class TFTicketItem extends Item {
	public String secretStr;
	public String mmStr;
	public String include_student = "00"; // 车次余票查询中的学生票关键字，默认是00
	public String round_train_date;
	/**
	 * The default departure-time window spans the whole day.
	 */
	public String round_start_time_str = "00:00--24:00";
	public String single_round_type = "1";
	public String train_class_arr = "QB#D#Z#T#K#QT#"; // 车辆类型，QB#D#Z#T#K#QT#
	public String train_pass_type = "QB";
	public String from_station_name;
	public String from_station_telecode;
	public String from_station_telecode_name;
	public String to_station_name;
	public String to_station_telecode;
	public String to_station_telecode_name;
	public String from_station_no;
	public String to_station_no;

	// 查询车次时出现的
	public String station_train_code; // 车次
	public String train_date; // 发车日期
	public String start_time_str; // 开车时间字符串 0630
	public String arrive_time; // 到达时间
	public String lishi; // 历时
	public String train_start_time; // 开车时间
	public String trainno3;

	public boolean isFirstStation;
	public boolean isLastStation;

	/**
	 * Null until setPriceList is called; getPriceList returns whatever was last set, including
	 * null.
	 */
	private TFTicketPriceItem mPriceList = null;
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

	public String ticket_backup_2;
	public String ticket_backup_3;
	public String from_station_backup_1;
	public String to_station_backup_1;
	public String ticket_backup_4;

	public String ypInfoDetail;
	public String seattype_num;
	public String seatTypes; // 座席类型编码


	
	/**
	 * A seat string counts as available only if it is non-empty, contains neither "--" nor "无",
	 * does not start with '*', and is not exactly "0". The emptiness test runs first, so charAt(0)
	 * never sees an empty string. For example "12" gives true, while "0", "--" and null give
	 * false.
	 */
	public static boolean isHaveTicket(String ticketStr) {
		return (StringUtils.isNotEmpty(ticketStr) && !ticketStr.contains("--") && !ticketStr.contains("无") && ticketStr.charAt(0) != '*' && !"0".equals(ticketStr));
	}

	public TFTicketPriceItem getPriceList() {
		return mPriceList;
	}

	/**
	 * The log lines only print field values and do not affect the result, which is true when at
	 * least one of ten seat classes passes isHaveTicket; otherSeat is not consulted.
	 */
	public boolean isEnabled() {

		// 打印一些验证代码
		Logger.e("businessSeat is " + businessSeat);
		if (StringUtils.isNotEmpty(hardSeat)) {
			char c = hardSeat.charAt(0);
			Logger.e("hardSeatChar is " + c);
			Logger.e("(int)hardSeatChar is " + (int) c);
		}
		Logger.e("principalSeat is " + principalSeat);

		boolean enabled = (isHaveTicket(businessSeat) || isHaveTicket(principalSeat) || isHaveTicket(firstClassSeat) || isHaveTicket(secondClassSeat)
				|| isHaveTicket(advancedSoftSleeper) || isHaveTicket(softSleeper) || isHaveTicket(hardSleeper) || isHaveTicket(softSeat)
				|| isHaveTicket(hardSeat) || isHaveTicket(noSeat));
		return enabled;
	}

	/**
	 * True only when none of the nine seated and sleeper classes passes isHaveTicket yet noSeat
	 * does: hardSeat "--" with noSeat "5" gives true, but hardSeat "3" makes it false whatever
	 * noSeat holds.
	 */
	public boolean isOnlyHaveNoSeat() {
		boolean enabled = !(isHaveTicket(businessSeat) || isHaveTicket(principalSeat) || isHaveTicket(firstClassSeat) || isHaveTicket(secondClassSeat)
				|| isHaveTicket(advancedSoftSleeper) || isHaveTicket(softSleeper) || isHaveTicket(hardSleeper) || isHaveTicket(softSeat)
				|| isHaveTicket(hardSeat));
		
		return (enabled && isHaveTicket(noSeat));
	}

	public void setPriceList(TFTicketPriceItem priceList) {
		mPriceList = priceList;
	}

}

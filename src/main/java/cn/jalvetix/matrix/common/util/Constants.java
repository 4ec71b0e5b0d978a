/*
 * Entry i of each array belongs together: choosing the text at index 1 sends "18:00" as earliest
 * and "20:00" as latest arrival. All three arrays must keep the same length and order.
 */
package cn.jalvetix.matrix.common.util;

/**
 * Arrival times a hotel guest can choose. The three lists are parallel: the text shown, and the
 * earliest and latest arrival time (HH:mm) sent with the order.
 */
public class Constants {

	public static final String[] ARRIVE_TIME_LIST = {
		"18:00之前", "20:00之前", "22:00之前", "23:59之前"
	};

	public static final String[] ARRIVE_EARLIEST_TIME_LIST = {
		"14:00", "18:00", "20:00", "22:00"
	};

	public static final String[] ARRIVE_LATEST_TIME_LIST = {
		"18:00", "20:00", "22:00", "23:59"
	};
}

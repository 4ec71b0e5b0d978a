/*
 * Static helpers over RailwayOrders for tests. unpaid adds a one-passenger order and returns its
 * number, plus the fare, coach and seat of its only ticket, as strings. paid tells whether that
 * order's status equals RailwayOrders.PAID.
 */
package stubserver;

import java.time.LocalDate;
import java.util.Collections;

/** The railway site's order store for tests: an unpaid order as an earlier booking left it. */
public final class RailwayStoreTestSupport {

	private RailwayStoreTestSupport() {
	}

	/**
	 * An unpaid order of one passenger {name, ID type code, ID number, ticket type code, seat class
	 * code}, travelling some days ahead: {sequence_no, fare, coach, seat}.
	 */
	public static String[] unpaid(String user, String train, int days, String from, String to, String... passenger) {
		// The travel day is counted in TrainAgentApi.ZONE and passed on as an ISO yyyy-MM-dd
		// string.
		String no = RailwayOrders.add(user, train, LocalDate.now(TrainAgentApi.ZONE).plusDays(days).toString(), from, to,
				Collections.singletonList(passenger));
		RailwayOrders.Ticket t = RailwayOrders.find(no).tickets.get(0);
		return new String[] { no, String.valueOf(t.price), t.coachNo, t.seatNo };
	}

	/** Whether the order is paid on the railway site. */
	public static boolean paid(String no) {
		return RailwayOrders.PAID.equals(RailwayOrders.find(no).status);
	}
}

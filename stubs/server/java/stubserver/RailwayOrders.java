/*
 * Serves the railway site's order endpoints from memory: on registration it seeds orders from a
 * data file and answers in the site's JSON envelope, keeping each user's orders in a static map
 * guarded by the class lock. Between requests, a per-session State holds what the user picked. A
 * refund takes two steps: returnTicketAffirm stores the ticket, and returnTicket refunds it. A
 * change of date runs from resginTicket through the queue endpoints, makes the new ticket as an
 * unpaid order pointing at the old one, and marks the old one changed only when pay() or
 * resignConfirm completes it. Unpaid orders past their pay time are cancelled lazily, whenever
 * expired() or orders() meets them.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the railway website's (kyfw.12306.cn) orders, as the rules file
 * (src/main/assets/rules.xml) addresses them: the unpaid and the completed order lists, continue
 * paying, cancel, refund (with a fee) and change of date. Orders live in memory per railway user,
 * seeded from data/railway/orders.txt; the booking part (RailwayBooking) adds new ones.
 *
 * Members for the other railway parts; keep them stable:
 * - {@link #add(String, String, String, String, String, List)}: a new unpaid order (booking).
 * - {@link #pay(String)}: marks an unpaid order paid (the payment step); for the new ticket of a
 *   change of date the old ticket is then marked changed and its seat goes back on sale.
 * - {@link #find(String)}, {@link #orders(String, String)}, {@link #expired(Order)}: look-ups.
 * A session (RailwaySite.session) keeps what the user chose between requests: the ticket to refund,
 * the ticket to change and its new train, the order to continue paying.
 */
public final class RailwayOrders {

	static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Minutes an unpaid order (or an unpaid change of date) may be paid. */
	static final int PAY_MINUTES = 45;

	static final String UNPAID = "unpaid", PAID = "paid", CANCELLED = "cancelled", REFUNDED = "refunded",
			CHANGED = "changed";

	static final class Ticket {
		String name, idType, idNo, ticketType, coachNo, seatNo, status = UNPAID;
		TrainAgentApi.Train train;
		TrainAgentApi.Stop from, to;
		TrainAgentApi.SeatClass seat;
		LocalDate date;
		/** Fare in yuan. */
		double price;
		/** For a change of date: the ticket it replaces. */
		Ticket old;
		Order order;
	}

	static final class Order {
		String sequenceNo, user, status = UNPAID;
		LocalDateTime created, loseTime;
		/** True for the unpaid new ticket of a change of date (pay_resign_flag "Y"). */
		boolean resign;
		final List<Ticket> tickets = new ArrayList<Ticket>();
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Map<String, List<Order>> sOrders = new LinkedHashMap<String, List<Order>>();
	private static int sNextNo = 1;

	private RailwayOrders() {
	}

	/** What a session has chosen between requests: a ticket to refund, a ticket to change and its new train. */
	static final class State {
		Ticket refund, resign;
		TrainAgentApi.Train train;
		LocalDate date;
		String from, to, seat, leftTicket, changeKey;
		/** The unpaid order made by a change of date, or the order chosen to continue paying. */
		Order order, toPay;
	}

	private static final Map<String, State> sStates = new LinkedHashMap<String, State>();

	static void register(StubServer s) {
		load();
		s.route("POST", "/otn/queryOrder/queryMyOrderNoComplete", RailwayOrders::uncomplete);
		s.route("POST", "/otn/queryOrder/queryMyOrder", RailwayOrders::complete);
		s.route("POST", "/otn/queryOrder/continuePayNoCompleteMyOrder", RailwayOrders::continuePay);
		s.route("POST", "/otn/payOrder/initNoComplete", RailwayOrders::payInit);
		s.route("POST", "/otn/queryOrder/cancelNoCompleteMyOrder", RailwayOrders::cancelOrder);
		s.route("POST", "/otn/queryOrder/returnTicketAffirm", RailwayOrders::refundAffirm);
		s.route("POST", "/otn/queryOrder/returnTicket", RailwayOrders::refund);
		s.route("POST", "/otn/queryOrder/resginTicket", RailwayOrders::checkResign);
		s.route(null, "/otn/leftTicket/resignInit", RailwayOrders::resignInit);
		s.route("POST", "/otn/leftTicket/submitResignRequest", RailwayOrders::resignRequest);
		s.route("POST", "/otn/confirmPassenger/initGc", RailwayOrders::initGc);
		s.route("POST", "/otn/confirmPassenger/checkResignOrderInfo", RailwayOrders::checkResignOrder);
		s.route("POST", "/otn/confirmPassenger/getResignQueueCount", RailwayOrders::resignQueueCount);
		s.route("POST", "/otn/confirmPassenger/confirmResignForQueue", RailwayOrders::confirmResign);
		s.route(null, "/otn/confirmPassenger/queryResignWaitTime", RailwayOrders::resignWaitTime);
		s.route("POST", "/otn/confirmPassenger/resultOrderForGcQueue", RailwayOrders::resignResult);
		s.route("POST", "/otn/payOrder/initGc", RailwayOrders::payInit);
		s.route("POST", "/otn/payOrder/resignConfirm", RailwayOrders::resignConfirm);
	}

	// ---- members for the other railway parts ----

	/**
	 * Adds an unpaid order for a railway user and answers its sequence_no, or null when the train
	 * does not run between the stations, a seat class is not on the train or too few seats are left.
	 * Takes the seats itself (TrainAgentApi.take); cancelling, refunding or changing gives them back.
	 *
	 * @param user       user name of the railway session (RailwaySite.user)
	 * @param trainNo    train number (G101) or train_no (240000G10101)
	 * @param date       travel date, yyyy-MM-dd
	 * @param fromCode   from station telecode (VNP)
	 * @param toCode     to station telecode (AOH)
	 * @param passengers one row per ticket: passenger name, ID type code, ID number, ticket type code
	 *                   (1 adult, 2 child, 3 student, 4 disabled), seat class code (O, M, 9, 4, 3, 1, WZ)
	 */
	static synchronized String add(String user, String trainNo, String date, String fromCode, String toCode,
			List<String[]> passengers) {
		Order o = create(user, trainNo, LocalDate.parse(date), fromCode, toCode, passengers, LocalDateTime.now(TrainAgentApi.ZONE));
		return o == null ? null : o.sequenceNo;
	}

	/** Marks an unpaid order of any user paid; false when no such order is unpaid. */
	static synchronized boolean pay(String sequenceNo) {
		Order o = find(sequenceNo);
		if (o == null || !UNPAID.equals(o.status) || expired(o)) {
			return false;
		}
		o.status = PAID;
		for (Ticket t : o.tickets) {
			t.status = PAID;
			if (t.old != null) {
				t.old.status = CHANGED;
				TrainAgentApi.take(t.old.train, t.old.date, t.old.seat, -1);
			}
		}
		return true;
	}

	// ---- the store ----

	private static Order create(String user, String trainNo, LocalDate date, String fromCode, String toCode,
			List<String[]> passengers, LocalDateTime now) {
		TrainAgentApi.Train train = RailwaySite.train(trainNo);
		Map<String, TrainAgentApi.Station> stations = TrainAgentApi.stations();
		if (train == null || user == null || passengers.isEmpty() || !stations.containsKey(fromCode)
				|| !stations.containsKey(toCode)) {
			return null;
		}
		TrainAgentApi.Stop[] seg = segment(train, fromCode, toCode);
		if (seg == null) {
			return null;
		}
		Order o = new Order();
		o.user = user;
		o.created = now;
		o.loseTime = now.plusMinutes(PAY_MINUTES);
		for (String[] p : passengers) {
			Ticket t = new Ticket();
			t.name = p[0];
			t.idType = p[1];
			t.idNo = p[2];
			t.ticketType = p[3];
			t.train = train;
			t.date = date;
			t.from = seg[0];
			t.to = seg[1];
			t.seat = TrainAgentApi.seatClass(train, p[4]);
			if (t.seat == null) {
				return null;
			}
			t.price = TrainAgentApi.fare(t.seat, t.from, t.to, "2".equals(t.ticketType));
			t.order = o;
			o.tickets.add(t);
		}
		for (int i = 0; i < o.tickets.size(); i++) {
			Ticket t = o.tickets.get(i);
			if (!TrainAgentApi.take(train, date, t.seat, 1)) {
				for (int j = 0; j < i; j++) {
					TrainAgentApi.take(train, date, o.tickets.get(j).seat, -1);
				}
				return null;
			}
			placeSeat(t);
		}
		o.sequenceNo = String.format("E%09d", 600000000 + sNextNo++);
		List<Order> list = sOrders.get(user);
		if (list == null) {
			list = new ArrayList<Order>();
			sOrders.put(user, list);
		}
		list.add(o);
		return o;
	}

	/** The from and to stops of a train by station code, or null when it does not run so. */
	static TrainAgentApi.Stop[] segment(TrainAgentApi.Train t, String fromCode, String toCode) {
		for (int i = 0; i < t.stops.size(); i++) {
			if (t.stops.get(i).station.code.equals(fromCode) && !"----".equals(t.stops.get(i).depart)) {
				for (int j = i + 1; j < t.stops.size(); j++) {
					if (t.stops.get(j).station.code.equals(toCode)) {
						return new TrainAgentApi.Stop[] { t.stops.get(i), t.stops.get(j) };
					}
				}
			}
		}
		return null;
	}

	/** Coach and seat from how many seats of the class the train has sold that day. */
	private static void placeSeat(Ticket t) {
		int n = t.seat.perDay - TrainAgentApi.available(t.train, t.date, t.seat) - 1;
		if ("WZ".equals(t.seat.code)) {
			t.coachNo = String.format("%02d", 1 + n % 8);
			t.seatNo = "0000";
		} else {
			t.coachNo = String.format("%02d", 1 + n / 80);
			t.seatNo = String.format("%03d%c", 1 + n % 80 / 4, "ABCD".charAt(n % 4));
		}
	}

	static String seatName(Ticket t) {
		return "0000".equals(t.seatNo) ? "无座" : t.seatNo.replaceFirst("^0+", "") + "号";
	}

	static synchronized Order find(String sequenceNo) {
		for (List<Order> list : sOrders.values()) {
			for (Order o : list) {
				if (o.sequenceNo.equals(sequenceNo)) {
					return o;
				}
			}
		}
		return null;
	}

	/** An unpaid order past its pay time is cancelled and its seats go back. */
	static synchronized boolean expired(Order o) {
		if (UNPAID.equals(o.status) && LocalDateTime.now(TrainAgentApi.ZONE).isAfter(o.loseTime)) {
			cancel(o);
			return true;
		}
		return false;
	}

	static synchronized void cancel(Order o) {
		o.status = CANCELLED;
		for (Ticket t : o.tickets) {
			t.status = CANCELLED;
			TrainAgentApi.take(t.train, t.date, t.seat, -1);
		}
	}

	/** A user's orders in one status, oldest first; unpaid ones past their time are cancelled first. */
	static synchronized List<Order> orders(String user, String status) {
		List<Order> result = new ArrayList<Order>();
		List<Order> list = sOrders.get(user);
		if (list != null) {
			for (Order o : list) {
				if (!expired(o) && status.equals(o.status)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/** Refund fee: 5% of the fare, up to the next half yuan, at least 2 yuan (never above the fare). */
	static double refundFee(Ticket t) {
		return Math.min(t.price, Math.max(2, Math.ceil(t.price * 0.05 * 2) / 2.0));
	}

	private static synchronized void load() {
		if (!sOrders.isEmpty()) {
			return;
		}
		LocalDateTime made = LocalDateTime.now(TrainAgentApi.ZONE).minusDays(1);
		String[] head = null;
		List<String[]> passengers = new ArrayList<String[]>();
		String text = StubServer.readData("railway/orders.txt") + "\nO|";
		for (String line : text.split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("P|")) {
				passengers.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
			} else if (line.startsWith("O|")) {
				if (head != null) {
					Order o = create(head[1], head[2], LocalDate.now(TrainAgentApi.ZONE).plusDays(Integer.parseInt(head[3])),
							head[4], head[5], passengers, made);
					o.loseTime = LocalDateTime.now(TrainAgentApi.ZONE).plusMinutes(PAY_MINUTES);
					if (PAID.equals(head[6])) {
						pay(o.sequenceNo);
					}
				}
				head = f;
				passengers = new ArrayList<String[]>();
			}
		}
	}

	// ---- the site's answers ----

	/** The site's JSON envelope: status, data and messages (one message means a failure). */
	static void reply(StubServer.Call c, Object data, String message) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("validateMessagesShowId", "_validatorMessage");
		m.put("status", message == null);
		m.put("httpstatus", 200);
		m.put("data", data);
		m.put("messages", message == null ? new ArrayList<String>() : Collections.singletonList(message));
		m.put("validateMessages", new LinkedHashMap<String, Object>());
		c.json(JSON.writeValueAsString(m));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The answer of the order steps: existError "N", or "Y" with errorMsg. */
	private static Map<String, Object> done(String error) {
		return error == null ? map("existError", "N") : map("existError", "Y", "errorMsg", error);
	}

	private static synchronized State state(StubServer.Call c) {
		String id = RailwaySite.session(c);
		State st = sStates.get(id);
		if (st == null) {
			st = new State();
			sStates.put(id, st);
		}
		return st;
	}

	/** The logged-in user, or null after answering "not logged in". */
	private static String user(StubServer.Call c) throws Exception {
		String user = RailwaySite.user(c);
		if (user == null) {
			reply(c, null, "用户未登录");
		}
		return user;
	}

	private static String money(double yuan) {
		return yuan == Math.floor(yuan) ? String.valueOf((long) yuan) : String.valueOf(yuan);
	}

	private static boolean departed(Ticket t) {
		return TrainAgentApi.departure(t.date, t.from).isBefore(LocalDateTime.now(TrainAgentApi.ZONE));
	}

	private static String[] statusOf(Ticket t) {
		if (UNPAID.equals(t.status)) {
			return t.old != null ? new String[] { "j", "改签待支付" } : new String[] { "i", "待支付" };
		} else if (PAID.equals(t.status)) {
			return t.old != null ? new String[] { "f", "改签票" } : new String[] { "a", "已支付" };
		} else if (REFUNDED.equals(t.status)) {
			return new String[] { "c", "已退票" };
		} else if (CHANGED.equals(t.status)) {
			return new String[] { "e", "已改签" };
		}
		return new String[] { "d", "已取消" };
	}

	private static final String[][] TICKET_TYPES = { { "1", "成人票" }, { "2", "儿童票" }, { "3", "学生票" }, { "4", "残军票" } };
	private static final String[][] ID_TYPES = { { "1", "二代身份证" }, { "C", "港澳通行证" }, { "G", "台湾通行证" }, { "B", "护照" } };

	private static String name(String[][] table, String code) {
		for (String[] row : table) {
			if (row[0].equals(code)) {
				return row[1];
			}
		}
		return code;
	}

	static Map<String, Object> stationTrain(Ticket t) {
		return map("station_train_code", t.train.number, "from_station_telecode", t.from.station.code, "from_station_name",
				t.from.station.name, "start_time", t.from.depart, "to_station_telecode", t.to.station.code, "to_station_name",
				t.to.station.name, "arrive_time", t.to.arrive);
	}

	/** A ticket as the order lists show it; prices in fen (ticket_price) and yuan (str_ticket_price_page). */
	static Map<String, Object> ticketJson(Ticket t) {
		boolean open = PAID.equals(t.status) && !departed(t);
		String[] status = statusOf(t);
		Map<String, Object> m = map("sequence_no", t.order.sequenceNo, "batch_no", "1", "coach_no", t.coachNo, "coach_name",
				t.coachNo, "seat_no", t.seatNo, "seat_name", seatName(t), "seat_type_code", t.seat.code, "seat_type_name",
				t.seat.name, "ticket_type_code", t.ticketType, "ticket_type_name", name(TICKET_TYPES, t.ticketType),
				"ticket_no", t.order.sequenceNo + "1" + t.coachNo + t.seatNo, "ticket_price", Math.round(t.price * 100),
				"str_ticket_price_page", money(t.price), "ticket_status_code", status[0], "ticket_status_name", status[1],
				"return_flag", open ? "Y" : "N", "resign_flag", open && t.old == null ? "Y" : "N", "pay_mode_code", "Y",
				"confirm_flag", "Y", "lose_time", t.order.loseTime.format(FULL), "pay_limit_time",
				t.order.loseTime.format(FULL), "start_train_date_page", TrainAgentApi.departure(t.date, t.from).format(DAY_TIME),
				"train_date", t.date.toString() + " 00:00:00", "passengerDTO",
				map("passenger_name", t.name, "passenger_id_type_code", t.idType, "passenger_id_type_name",
						name(ID_TYPES, t.idType), "passenger_id_no", t.idNo),
				"stationTrainDTO", stationTrain(t));
		if (t.old != null) {
			m.put("old_ticket_price", Math.round(t.old.price * 100));
		}
		return m;
	}

	static Map<String, Object> orderJson(Order o) {
		List<Object> tickets = new ArrayList<Object>();
		List<String> names = new ArrayList<String>();
		double total = 0;
		for (Ticket t : o.tickets) {
			tickets.add(ticketJson(t));
			names.add(t.name);
			total += t.price;
		}
		Ticket first = o.tickets.get(0);
		return map("sequence_no", o.sequenceNo, "order_date", o.created.format(FULL), "train_code_page", first.train.number,
				"start_train_date_page", TrainAgentApi.departure(first.date, first.from).format(DAY_TIME), "start_time_page",
				first.from.depart, "arrive_time_page", first.to.arrive, "from_station_name_page",
				Collections.singletonList(first.from.station.name), "to_station_name_page",
				Collections.singletonList(first.to.station.name), "array_passser_name_page", names,
				"ticket_totalnum", o.tickets.size(), "ticket_price_all", Math.round(total * 100), "ticket_total_price_page",
				money(total), "pay_flag", UNPAID.equals(o.status) ? "Y" : "N", "pay_resign_flag", o.resign ? "Y" : "N",
				"cancel_flag", UNPAID.equals(o.status) ? "Y" : "N", "resign_flag", "N", "return_flag", "N", "confirm_flag",
				"Y", "tickets", tickets);
	}

	// ---- order lists, continue paying, cancel ----

	private static void uncomplete(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		List<Object> list = new ArrayList<Object>();
		synchronized (RailwayOrders.class) {
			for (Order o : orders(user, UNPAID)) {
				list.add(orderJson(o));
			}
		}
		reply(c, list.isEmpty() ? map() : map("orderDBList", list, "to_page", "cache"), null);
	}

	/** Completed orders made between queryStartDate and queryEndDate (yyyy-MM-dd, both included). */
	private static void complete(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		LocalDate from, to;
		try {
			from = LocalDate.parse(c.p("queryStartDate"));
			to = LocalDate.parse(c.p("queryEndDate"));
		} catch (Exception e) {
			reply(c, map(), "查询日期不正确！");
			return;
		}
		List<Object> list = new ArrayList<Object>();
		synchronized (RailwayOrders.class) {
			for (Order o : orders(user, PAID)) {
				LocalDate made = o.created.toLocalDate();
				if (!made.isBefore(from) && !made.isAfter(to)) {
					list.add(orderJson(o));
				}
			}
		}
		reply(c, map("OrderDTODataList", list, "order_total_number", String.valueOf(list.size())), null);
	}

	/** The user's unpaid order of a sequence_no, or null. */
	private static Order unpaid(String user, String sequenceNo) {
		for (Order o : orders(user, UNPAID)) {
			if (o.sequenceNo.equals(sequenceNo)) {
				return o;
			}
		}
		return null;
	}

	private static void continuePay(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			Order o = unpaid(user, c.p("sequence_no"));
			if (o == null) {
				error = "订单已超时或已取消，不能支付";
			} else if (o.resign != "resign".equals(c.p("pay_flag"))) {
				error = "支付类型不正确";
			} else {
				state(c).toPay = o;
			}
		}
		reply(c, done(error), null);
	}

	private static void cancelOrder(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			Order o = unpaid(user, c.p("sequence_no"));
			if (o == null) {
				error = "没有可取消的订单";
			} else if (o.resign != "cancel_resign".equals(c.p("cancel_flag"))) {
				error = "取消类型不正确";
			} else {
				cancel(o);
			}
		}
		reply(c, done(error), null);
	}

	/**
	 * The pay page of an unpaid order (continue paying, or the new ticket of a change of date): the
	 * form the bank list posts to the pay gateway and the order. payMode: "Y" when money is due,
	 * "T" when a change of date costs no more than the old ticket (confirmed without paying).
	 */
	private static void payInit(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		Map<String, Object> data;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			Order o = c.path.endsWith("initGc") ? st.order : st.toPay;
			if (o == null || !UNPAID.equals(o.status) || expired(o) || !user.equals(o.user)) {
				reply(c, map(), "没有待支付的订单");
				return;
			}
			double due = 0;
			for (Ticket t : o.tickets) {
				due += t.old == null ? t.price : Math.max(0, t.price - t.old.price);
			}
			List<Object> tickets = new ArrayList<Object>();
			for (Ticket t : o.tickets) {
				tickets.add(ticketJson(t));
			}
			Map<String, Object> order = map("sequence_no", o.sequenceNo, "order_date", o.created.format(FULL),
					"ticket_totalnum", String.valueOf(o.tickets.size()), "ticket_price_all", money(due), "canOffLinePay", "N",
					"tickets", tickets);
			Map<String, Object> par = map("sequence_no", o.sequenceNo, "order_date", o.created.format(FULL), "epayFlag", "Y",
					"ticket_totalnum", String.valueOf(o.tickets.size()), "ticket_price_all", Math.round(due * 100), "orders",
					Collections.singletonList(order));
			String tranData = Base64.getEncoder().encodeToString(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<root><orderNo>" + o.sequenceNo + "</orderNo><orderAmount>" + money(due) + "</orderAmount><user>" + user
					+ "</user></root>").getBytes(StandardCharsets.UTF_8));
			long minutes = Math.max(0, Duration.between(LocalDateTime.now(TrainAgentApi.ZONE), o.loseTime).toMinutes());
			data = map("payMode", due > 0 ? "Y" : "T", "sequenceNo", o.sequenceNo, "residueTime", String.valueOf(minutes),
					"tranData", tranData, "merSignMsg", Integer.toHexString(tranData.hashCode()), "transType", "01",
					"interfaceName", "PAY_SERVLET", "interfaceVersion", "PAY_SERVLET_V1.0", "appId", "0001", "parOrderDTO", par);
		}
		reply(c, data, null);
	}

	// ---- refund ----

	/** The user's ticket of an order by coach and seat, or null. */
	private static Ticket ticket(String user, String sequenceNo, String coachNo, String seatNo) {
		List<Order> list = sOrders.get(user);
		if (list != null) {
			for (Order o : list) {
				if (o.sequenceNo.equals(sequenceNo)) {
					for (Ticket t : o.tickets) {
						if (t.coachNo.equals(coachNo) && t.seatNo.equals(seatNo)) {
							return t;
						}
					}
				}
			}
		}
		return null;
	}

	/** Why a ticket cannot be refunded or changed, or null when it can. */
	private static String closed(Ticket t) {
		if (t == null) {
			return "没有找到该车票";
		} else if (!PAID.equals(t.status)) {
			return "该车票状态为" + statusOf(t)[1] + "，不能办理";
		} else if (departed(t)) {
			return "列车已开车，不能办理";
		}
		return null;
	}

	/** First step of a refund: the fee and the amount for one ticket; the session keeps the ticket. */
	private static void refundAffirm(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		Map<String, Object> data = null;
		String error;
		synchronized (RailwayOrders.class) {
			Ticket t = ticket(user, c.p("sequence_no"), c.p("coach_no"), c.p("seat_no"));
			error = closed(t);
			if (error == null && !"1".equals(c.p("batch_no"))) {
				error = "没有找到该车票";
			}
			if (error == null) {
				state(c).refund = t;
				double fee = refundFee(t);
				Map<String, Object> tj = ticketJson(t);
				data = map("sequence_no", t.order.sequenceNo, "batch_no", "1", "coach_no", t.coachNo, "coach_name", t.coachNo,
						"seat_no", t.seatNo, "seat_name", tj.get("seat_name"), "seat_type_name", t.seat.name, "ticket_no",
						tj.get("ticket_no"), "ticket_price", t.price, "return_cost", fee, "return_price", t.price - fee,
						"start_train_date_page", tj.get("start_train_date_page"), "train_date", t.date.toString(),
						"pay_limit_time", tj.get("pay_limit_time"), "realize_time_char", LocalDateTime.now(TrainAgentApi.ZONE).format(FULL),
						"passengerDTO", map("passenger_name", t.name), "stationTrainDTO", stationTrain(t));
			}
		}
		reply(c, data, error);
	}

	/** Second step: refunds the ticket of the first step; the seat goes back on sale. */
	private static void refund(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String message;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			Ticket t = st.refund;
			String error = t == null ? "请先选择要退的车票" : closed(t);
			if (error == null) {
				t.status = REFUNDED;
				TrainAgentApi.take(t.train, t.date, t.seat, -1);
				st.refund = null;
				double fee = refundFee(t);
				message = "退票成功！本次退票收取退票费" + money(fee) + "元，应退票款" + money(t.price - fee) + "元将在15个工作日内退还至原支付账户。";
			} else {
				message = "退票失败：" + error;
			}
		}
		reply(c, map("message", message), null);
	}

	// ---- change of date ----

	/** Checks a ticket key "sequence_no,seat type,coach,seat,start time#" for a change; the session keeps it. */
	private static void checkResign(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error;
		synchronized (RailwayOrders.class) {
			String[] key = c.p("ticketkey") == null ? new String[0] : c.p("ticketkey").replace("#", "").split(",");
			Ticket t = key.length < 4 ? null : ticket(user, key[0], key[2], key[3]);
			error = closed(t);
			if (error == null && t.old != null) {
				error = "改签后的车票不能再次改签";
			} else if (error == null && !orders(user, UNPAID).isEmpty()) {
				error = "您还有未处理的订单，请先处理后再改签";
			}
			if (error == null) {
				State st = state(c);
				st.resign = t;
				st.train = null;
				st.order = null;
			}
		}
		reply(c, done(error), null);
	}

	/** The ticket search of a change of date opens only for a checked ticket. */
	private static void resignInit(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		boolean open = state(c).resign != null;
		reply(c, map("flag", open), open ? null : "请先选择要改签的车票");
	}

	/** The new train of a change of date, from the secretStr of a ticket list row. */
	private static void resignRequest(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			String[] secret = RailwaySite.secret(c.p("secretStr"));
			Ticket old = st.resign;
			TrainAgentApi.Train train = secret == null ? null : RailwaySite.train(secret[1]);
			if (old == null || closed(old) != null) {
				error = "改签的车票已失效，请重新选择";
			} else if (train == null || segment(train, secret[3], secret[4]) == null) {
				error = "车次信息已过期，请重新查询";
			} else if (!orders(user, UNPAID).isEmpty()) {
				error = "您还有未处理的订单，请先处理后再改签";
			} else if (train == old.train && LocalDate.parse(secret[0]).equals(old.date)) {
				error = "改签的车次和日期不能与原票相同";
			} else {
				st.train = train;
				st.date = LocalDate.parse(secret[0]);
				st.from = secret[3];
				st.to = secret[4];
				st.leftTicket = UUID.randomUUID().toString().replace("-", "");
				st.changeKey = UUID.randomUUID().toString().replace("-", "");
			}
		}
		reply(c, error == null ? "N" : null, error);
	}

	/** The passenger page of a change of date: the seat classes and fares of the new train, as a page script. */
	private static void initGc(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		Map<String, Object> form;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			if (st.train == null || st.resign == null) {
				c.html("<html><body><div class=\"error\">改签的车票已失效，请重新选择</div></body></html>");
				return;
			}
			TrainAgentApi.Stop[] seg = segment(st.train, st.from, st.to);
			List<Object> codes = new ArrayList<Object>();
			List<String> left = new ArrayList<String>();
			for (TrainAgentApi.SeatClass sc : st.train.classes) {
				int n = TrainAgentApi.available(st.train, st.date, sc);
				left.add(sc.name + "(" + money(TrainAgentApi.fare(sc, seg[0], seg[1], false)) + "元)"
						+ (n >= 20 ? "有票" : n > 0 ? n + "张票" : "无票"));
				if (!"WZ".equals(sc.code)) {
					codes.add(map("id", sc.code, "value", sc.name));
				}
			}
			form = map("tour_flag", "gc", "purpose_codes", "00", "leftTicketStr", st.leftTicket, "key_check_isChange",
					st.changeKey, "train_location", "P2", "maxTicketNum", "1", "leftDetails", left, "limitBuySeatTicketDTO",
					map("seat_type_codes", codes));
		}
		c.html("<html><head><script type=\"text/javascript\">var globalRepeatSubmitToken = '" + state(c).changeKey
				+ "';\nvar ticketInfoForPassengerForm=" + JSON.writeValueAsString(form) + ";\n</script></head><body></body></html>");
	}

	/** passengerTicketStr "seat,0,ticket type,name,ID type,ID number,mobile,Y" of the old ticket's passenger. */
	private static void checkResignOrder(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			String[] p = c.p("passengerTicketStr") == null ? new String[0] : c.p("passengerTicketStr").split(",", -1);
			if (st.train == null || st.resign == null) {
				reply(c, map("submitStatus", false), "改签的车票已失效，请重新选择");
				return;
			} else if (!RailwaySite.checkCaptcha(c, "passenger", c.p("randCode"))) {
				error = "验证码不正确！";
			} else if (p.length < 6 || !p[3].equals(st.resign.name) || !p[5].equals(st.resign.idNo)) {
				error = "乘车人与原车票不符";
			} else if (TrainAgentApi.seatClass(st.train, p[0]) == null) {
				error = "该车次没有所选的席别";
			} else {
				st.seat = p[0];
			}
		}
		reply(c, error == null ? map("submitStatus", true) : map("submitStatus", false, "errMsg", error), null);
	}

	private static void resignQueueCount(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		State st = state(c);
		synchronized (RailwayOrders.class) {
			if (st.train == null || st.seat == null || !st.leftTicket.equals(c.p("leftTicket"))
					|| !st.train.id.equals(c.p("train_no"))) {
				reply(c, map(), "车次信息已过期，请重新查询");
				return;
			}
			int n = TrainAgentApi.available(st.train, st.date, TrainAgentApi.seatClass(st.train, st.seat));
			reply(c, map("count", "0", "countT", "0", "ticket", String.valueOf(n), "op_1", "false", "op_2",
					String.valueOf(n == 0)), n == 0 ? "余票不足，请选择其他车次" : null);
		}
	}

	/** Makes the new ticket as an unpaid order that points at the old one (which stays valid until paid). */
	private static void confirmResign(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			Ticket old = st.resign;
			if (st.train == null || st.seat == null || old == null || !st.changeKey.equals(c.p("key_check_isChange"))) {
				error = "改签的车票已失效，请重新选择";
			} else if (closed(old) != null) {
				error = closed(old);
			} else {
				List<String[]> passengers = new ArrayList<String[]>();
				passengers.add(new String[] { old.name, old.idType, old.idNo, old.ticketType, st.seat });
				Order o = create(user, st.train.id, st.date, st.from, st.to, passengers, LocalDateTime.now(TrainAgentApi.ZONE));
				if (o == null) {
					error = "出票失败，余票不足";
				} else {
					o.resign = true;
					o.tickets.get(0).old = old;
					st.order = o;
				}
			}
		}
		reply(c, error == null ? map("submitStatus", true) : null, error);
	}

	private static void resignWaitTime(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		Order o = state(c).order;
		reply(c, map("queryOrderWaitTimeStatus", true, "count", 0, "tourFlag", "gc", "waitTime", o == null ? -2 : -1,
				"orderId", o == null ? null : o.sequenceNo, "msg", o == null ? "出票失败" : null), null);
	}

	private static void resignResult(StubServer.Call c) throws Exception {
		if (user(c) == null) {
			return;
		}
		Order o = state(c).order;
		boolean ok = o != null && o.sequenceNo.equals(c.p("orderSequence_no"));
		reply(c, map("submitStatus", ok), ok ? null : "订单不存在");
	}

	/** Confirms a change of date that costs no more than the old ticket; the difference is refunded. */
	private static void resignConfirm(StubServer.Call c) throws Exception {
		String user = user(c);
		if (user == null) {
			return;
		}
		String error = null;
		synchronized (RailwayOrders.class) {
			State st = state(c);
			Order o = st.order;
			if (o == null || !o.sequenceNo.equals(c.p("sequence_no")) || !UNPAID.equals(o.status) || expired(o)) {
				error = "改签订单已失效，请重新改签";
			} else if (o.tickets.get(0).price > o.tickets.get(0).old.price) {
				error = "新票价高于原票价，请先支付差额";
			} else {
				pay(o.sequenceNo);
				st.resign = null;
			}
		}
		reply(c, error == null ? map("resignStatus", true) : map("resignStatus", false, "errMsg", error), null);
	}
}

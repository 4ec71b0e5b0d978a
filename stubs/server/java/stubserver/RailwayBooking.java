/*
 * Drives one booking per session through static maps guarded by the class lock, and entries are
 * only ever added to them. submitOrderRequest stores a Booking. initDc gives it a token and a
 * leftTicketStr that later calls must echo back. checkOrderInfo attaches the checked passengers.
 * confirm turns them into an order behind a single queue step. payOrder then signs the order's pay
 * data for the gateway. The gateway hands out a BankPay bill, and a bank's cookie session,
 * captcha, card and SMS steps must follow in order before settle decides the result.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the railway website's booking (kyfw.12306.cn), its payment gateway
 * (epay.12306.cn) and the two bank sites the app pays through by its rules (CMB netpay at
 * netpay.cmbchina.com; CCB at ibsbjstar.ccb.com.cn behind UnionPay at unionpaysecure.com), as the
 * rules file (src/main/assets/rules.xml) addresses them.
 *
 * Booking, per session (RailwaySite.session): the gate (submitOrderRequest, from a secretStr of the
 * ticket list), the order page (initDc: token, card, ticket and seat types, prices, left tickets),
 * the user's passengers (data/railway/booking-passengers.txt), the order check (captcha of module
 * "passenger", passenger data, seats left), the queue and the confirmation, which adds an unpaid
 * order to RailwayOrders (it takes the seats; it is payable for RailwayOrders.PAY_MINUTES). The
 * pay page gives the signed pay data (the format of RailwayOrders' continue-pay page, so the
 * gateway takes both); the gateway checks it, opens a gateway session (cookie EPAYSESSION) and
 * lists the banks (data/railway/booking-banks.txt); its hand-over to a bank needs that session.
 * The banks check their own session, captcha, SMS code and card data and answer unpaid, unless a
 * test's own call to {@link #setNextPaymentPaid(boolean)} made the next payment paid
 * (RailwayOrders.pay).
 */
public final class RailwayBooking {

	/** A booking in progress on a session. */
	static final class Booking {
		String user, token, keyCheck, leftTicketStr, checkedTickets, orderNo;
		TrainAgentApi.Train train;
		TrainAgentApi.Stop from, to;
		LocalDate date;
		List<String[]> passengers;
		/** Queue polls left before the order is reported. */
		int queue;
	}

	/** A payment request handed from the gateway to a bank. */
	static final class BankPay {
		String billNo, orderNo, bank, session, cmdCredit, cmdNet, captcha, sms, card;
		int step;
	}

	static final String APP_ID = "0001";
	static final String INTERFACE_NAME = "PAY_SERVLET";
	static final String INTERFACE_VERSION = "PAY_SERVLET_V1.0";
	static final String TRANS_TYPE = "01";
	static final String BANK_CMB = "03080000", BANK_CCB = "01050000";
	static final String MAX_TICKETS = "5";

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String[][] TICKET_TYPES = { { "1", "成人票" }, { "2", "儿童票" }, { "3", "学生票" }, { "4", "残军票" } };
	private static final String[][] CARD_TYPES = { { "1", "二代身份证" }, { "C", "港澳通行证" }, { "G", "台湾通行证" },
			{ "B", "护照" } };
	/** Seat classes a student ticket may take. */
	private static final String STUDENT_SEATS = "13O";

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Map<String, Booking> sBookings = new HashMap<String, Booking>();
	private static final Map<String, BankPay> sBankPays = new HashMap<String, BankPay>();
	/** Order number per gateway session (cookie EPAYSESSION). */
	private static final Map<String, String> sEpaySessions = new HashMap<String, String>();
	private static final Random sRandom = new Random();
	private static boolean sNextPaid;

	private RailwayBooking() {
	}

	static void register(StubServer s) {
		// the railway site
		s.route("POST", "/otn/login/checkUser", RailwayBooking::checkUser);
		s.route("POST", "/otn/leftTicket/submitOrderRequest", RailwayBooking::submitOrderRequest);
		s.route("POST", "/otn/confirmPassenger/initDc", RailwayBooking::initDc);
		s.route("POST", "/otn/confirmPassenger/getPassengerDTOs", RailwayBooking::passengers);
		s.route("GET", "/otn/leftTicket/queryTicketPrice", RailwayBooking::ticketPrice);
		s.route("POST", "/otn/confirmPassenger/checkOrderInfo", RailwayBooking::checkOrderInfo);
		s.route("POST", "/otn/confirmPassenger/getQueueCount", RailwayBooking::queueCount);
		s.route("POST", "/otn/confirmPassenger/confirmSingleForQueue", RailwayBooking::confirm);
		s.route("GET", "/otn/confirmPassenger/queryOrderWaitTime", RailwayBooking::waitTime);
		s.route("POST", "/otn/confirmPassenger/resultOrderForDcQueue", RailwayBooking::result);
		s.route("POST", "/otn/payOrder/init", RailwayBooking::payOrder);
		// the payment gateway
		s.route("POST", "/pay/payGateway", RailwayBooking::payGateway);
		s.route("POST", "/pay/webBusiness", RailwayBooking::webBusiness);
		// CMB
		s.route("POST", "/netpayment/PrePayC2", RailwayBooking::cmbOpen);
		s.route("GET", "/netpayment/verifycode", c -> bankCaptcha(c, "CMBSESSION"));
		s.route("POST", "/netpayment/PayC2", RailwayBooking::cmbPay);
		// UnionPay and CCB
		s.route("POST", "/pay/LitePay\\.action", RailwayBooking::unionOpen);
		s.route("POST", "/pay/CSPay\\.action", RailwayBooking::unionToBank);
		s.route("POST", "/app/ccbMain", RailwayBooking::ccbOpen);
		s.route("GET", "/app/verifycode", c -> bankCaptcha(c, "CCBSESSION"));
		s.route(null, "/app/B2CMainPlat", RailwayBooking::ccbPage);
	}

	// ---- for tests ----

	/** Makes the next bank payment succeed (true) or not; without it banks answer unpaid. */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		sNextPaid = paid;
	}

	// ---- the gate ----

	private static void checkUser(StubServer.Call c) throws Exception {
		reply(c, map("flag", RailwaySite.user(c) != null), null);
	}

	/** The booking gate: the row's secretStr must be of the sale period and the user free of unpaid orders. */
	private static void submitOrderRequest(StubServer.Call c) throws Exception {
		String user = RailwaySite.user(c);
		String[] secret = RailwaySite.secret(c.p("secretStr"));
		if (user == null) {
			fail(c, "用户未登录");
			return;
		}
		LocalDate date = secret == null ? null : date(secret[0]);
		TrainAgentApi.Train train = secret == null ? null : RailwaySite.train(secret[1]);
		TrainAgentApi.Station from = secret == null ? null : TrainAgentApi.stations().get(secret[3]);
		TrainAgentApi.Station to = secret == null ? null : TrainAgentApi.stations().get(secret[4]);
		TrainAgentApi.Stop[] seg = train == null || from == null || to == null ? null
				: TrainAgentApi.segment(train, from.name, to.name);
		LocalDate today = LocalDate.now(TrainAgentApi.ZONE);
		if (seg == null || date == null || !secret[0].equals(c.p("train_date"))) {
			fail(c, "车票信息有误，请重新查询");
		} else if (date.isBefore(today) || date.isAfter(today.plusDays(TrainAgentApi.SALE_DAYS))
				|| TrainAgentApi.departure(date, seg[0]).isBefore(LocalDateTime.now(TrainAgentApi.ZONE))) {
			fail(c, "车票信息已过期，请重新查询最新车票信息");
		} else if (!RailwayOrders.orders(user, RailwayOrders.UNPAID).isEmpty()) {
			fail(c, "您还有未处理的订单，请您到[未完成订单]进行处理!");
		} else {
			Booking b = new Booking();
			b.user = user;
			b.train = train;
			b.date = date;
			b.from = seg[0];
			b.to = seg[1];
			b.token = UUID.randomUUID().toString().replace("-", "");
			b.keyCheck = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
			synchronized (RailwayBooking.class) {
				sBookings.put(RailwaySite.session(c), b);
			}
			reply(c, "N", null);
		}
	}

	/** The booking of the request's session, or null; after the order page, only with its token. */
	private static Booking booking(StubServer.Call c) {
		return booking(c, true);
	}

	private static synchronized Booking booking(StubServer.Call c, boolean token) {
		String user = RailwaySite.user(c);
		Booking b = sBookings.get(RailwaySite.session(c));
		if (b == null || user == null || !user.equals(b.user)) {
			return null;
		}
		return !token || b.token.equals(c.p("REPEAT_SUBMIT_TOKEN")) ? b : null;
	}

	// ---- the order page ----

	/** The order page: its token and the ticket data of the booked train as the page's script holds them. */
	private static void initDc(StubServer.Call c) throws Exception {
		Booking b = booking(c, false);
		if (b == null) {
			c.html(page("<div class=\"error\">系统忙，请重新查询车票后预订</div>"));
			return;
		}
		List<Object> leftDetails = new ArrayList<Object>();
		List<Object> seats = new ArrayList<Object>();
		List<Object> studentSeats = new ArrayList<Object>();
		StringBuilder left = new StringBuilder();
		for (TrainAgentApi.SeatClass sc : b.train.classes) {
			int n = TrainAgentApi.available(b.train, b.date, sc);
			double fare = TrainAgentApi.fare(sc, b.from, b.to, false);
			leftDetails.add(sc.name + "(" + fare + "元)" + (n >= 20 ? "有票" : n > 0 ? n + "张票" : "无票"));
			seats.add(map("id", sc.code, "value", sc.name));
			if (STUDENT_SEATS.contains(sc.code)) {
				studentSeats.add(map("id", sc.code, "value", sc.name));
			}
			left.append(sc.code).append(String.format("%05d%04d", Math.round(fare * 10), Math.min(n, 9999)));
		}
		b.leftTicketStr = left.toString();
		Map<String, Object> codeMap = new LinkedHashMap<String, Object>();
		for (String[] tt : TICKET_TYPES) {
			codeMap.put(tt[0], "3".equals(tt[0]) ? studentSeats : seats);
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("cardTypes", items(CARD_TYPES));
		info.put("key_check_isChange", b.keyCheck);
		info.put("leftDetails", leftDetails);
		info.put("leftTicketStr", b.leftTicketStr);
		info.put("limitBuySeatTicketDTO",
				map("seat_type_codes", seats, "ticket_type_codes", items(TICKET_TYPES), "ticket_seat_codeMap", codeMap));
		info.put("maxTicketNum", MAX_TICKETS);
		info.put("purpose_codes", "00");
		info.put("tour_flag", "dc");
		info.put("train_location", b.train.id.substring(0, 2));
		String json = JSON.writeValueAsString(info);
		c.html(page("<script type=\"text/javascript\">\nvar globalRepeatSubmitToken = '" + b.token
				+ "';\nvar ticketInfoForPassengerForm=" + json + ";\n</script><div id=\"train\">" + b.train.number + " "
				+ b.from.station.name + "-" + b.to.station.name + " " + b.date + "</div>"));
	}

	/** The logged-in user's saved passengers. */
	private static void passengers(StubServer.Call c) throws Exception {
		String user = RailwaySite.user(c);
		if (user == null) {
			fail(c, "用户未登录");
			return;
		}
		List<Object> list = new ArrayList<Object>();
		for (String line : StubServer.readData("railway/booking-passengers.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("#") || f.length < 7 || !f[0].equals(user)) {
				continue;
			}
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("passenger_name", f[1]);
			p.put("passenger_id_type_code", f[2]);
			p.put("passenger_id_type_name", name(CARD_TYPES, f[2]));
			p.put("passenger_id_no", f[3]);
			p.put("passenger_type", f[4]);
			p.put("passenger_type_name", "1".equals(f[4]) ? "成人" : "2".equals(f[4]) ? "儿童" : "学生");
			p.put("mobile_no", f[5]);
			p.put("first_letter", f[6]);
			p.put("recordCount", "0");
			list.add(p);
		}
		for (Object p : list) {
			((Map<String, Object>) p).put("recordCount", String.valueOf(list.size()));
		}
		reply(c, map("isExist", true, "exMsg", "", "normal_passengers", list), null);
	}

	/** Prices of a train's seat classes between two stop numbers: "¥553.0" under the site's field per class. */
	private static void ticketPrice(StubServer.Call c) throws Exception {
		TrainAgentApi.Train t = RailwaySite.train(c.p("train_no"));
		int from = number(c.p("from_station_no")), to = number(c.p("to_station_no"));
		if (t == null || from < 1 || to <= from || to > t.stops.size()) {
			c.json(JSON.writeValueAsString(map("status", false, "data", map())));
			return;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (TrainAgentApi.SeatClass sc : t.classes) {
			String field = sc.code.matches("\\d") ? "A" + sc.code : sc.code + "_price";
			data.put(field.toLowerCase(Locale.ROOT), "¥" + TrainAgentApi.fare(sc, t.stops.get(from - 1), t.stops.get(to - 1), false));
		}
		c.json(JSON.writeValueAsString(map("status", true, "data", data)));
	}

	// ---- check, queue, confirm ----

	/** Checks the captcha, the passengers of passengerTicketStr and the seats left. */
	private static void checkOrderInfo(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		if (b == null) {
			fail(c, "系统忙，请重新查询车票后预订");
			return;
		}
		String error;
		List<String[]> passengers = new ArrayList<String[]>();
		if (!RailwaySite.checkCaptcha(c, "passenger", c.p("randCode"))) {
			error = "验证码输入错误!";
		} else {
			error = passengers(b, c.p("passengerTicketStr"), passengers);
		}
		synchronized (RailwayBooking.class) {
			b.checkedTickets = error == null ? c.p("passengerTicketStr") : null;
			b.passengers = error == null ? passengers : null;
		}
		reply(c, error == null ? map("submitStatus", true) : map("submitStatus", false, "errMsg", error), null);
	}

	/**
	 * Reads passengerTicketStr ("seat,0,ticket type,name,card type,card number,mobile,save" joined
	 * by "_") into rows for RailwayOrders.add; answers the first problem, or null.
	 */
	private static String passengers(Booking b, String tickets, List<String[]> rows) {
		if (tickets == null || tickets.isEmpty()) {
			return "请选择乘车人";
		}
		String[] entries = tickets.split("_");
		if (entries.length > Integer.parseInt(MAX_TICKETS)) {
			return "每个订单最多可购买" + MAX_TICKETS + "张车票";
		}
		Map<String, Integer> needed = new LinkedHashMap<String, Integer>();
		boolean adult = false, child = false;
		List<String> ids = new ArrayList<String>();
		for (String e : entries) {
			String[] f = e.split(",", -1);
			if (f.length < 7 || f[3].trim().isEmpty()) {
				return "乘车人信息不完整";
			}
			String name = f[3].trim();
			TrainAgentApi.SeatClass sc = TrainAgentApi.seatClass(b.train, f[0]);
			if (sc == null) {
				return "本车次没有所选席别";
			}
			if (name(TICKET_TYPES, f[2]) == null) {
				return name + "的票种有误";
			}
			if (name(CARD_TYPES, f[4]) == null || f[5].trim().isEmpty() || "1".equals(f[4]) && !idCard(f[5])) {
				return name + "的证件号码有误";
			}
			if ("3".equals(f[2]) && !STUDENT_SEATS.contains(sc.code)) {
				return "学生票不能购买" + sc.name;
			}
			// a child may travel on an adult's card; otherwise a card number books one ticket
			if (!"2".equals(f[2]) && ids.contains(f[5])) {
				return name + "的证件号码重复";
			}
			if (!"2".equals(f[2])) {
				ids.add(f[5]);
			}
			adult |= !"2".equals(f[2]);
			child |= "2".equals(f[2]);
			needed.merge(sc.code, 1, Integer::sum);
			rows.add(new String[] { name, f[4], f[5].trim(), f[2], sc.code });
		}
		if (child && !adult) {
			return "儿童票须与成人票同时购买";
		}
		for (Map.Entry<String, Integer> e : needed.entrySet()) {
			TrainAgentApi.SeatClass sc = TrainAgentApi.seatClass(b.train, e.getKey());
			if (TrainAgentApi.available(b.train, b.date, sc) < e.getValue()) {
				return "很抱歉，" + sc.name + "余票不足，请选择其他席别或车次";
			}
		}
		return null;
	}

	/** Orders waiting in the queue for the train and the tickets left of the seat class. */
	private static void queueCount(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		TrainAgentApi.SeatClass sc = b == null ? null : TrainAgentApi.seatClass(b.train, c.p("seatType"));
		if (b == null || b.passengers == null) {
			fail(c, "请先核对订单信息");
		} else if (sc == null || !b.train.id.equals(c.p("train_no")) || !b.leftTicketStr.equals(c.p("leftTicket"))) {
			fail(c, "车次信息有误，请重新预订");
		} else {
			int waiting = 0;
			synchronized (RailwayBooking.class) {
				for (Booking other : sBookings.values()) {
					if (other != b && other.queue > 0 && other.train == b.train && b.date.equals(other.date)) {
						waiting++;
					}
				}
			}
			int left = TrainAgentApi.available(b.train, b.date, sc);
			reply(c, map("count", String.valueOf(waiting), "ticket", String.valueOf(left), "op_2",
					String.valueOf(left < b.passengers.size()), "countT", "0", "op_1", "false"), null);
		}
	}

	/** Confirms the checked order: the captcha again, then the order is made and queued. */
	private static void confirm(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		if (b == null || b.passengers == null) {
			fail(c, "请先核对订单信息");
			return;
		}
		if (!b.keyCheck.equals(c.p("key_check_isChange")) || !b.leftTicketStr.equals(c.p("leftTicketStr"))
				|| !b.checkedTickets.equals(c.p("passengerTicketStr"))) {
			fail(c, "订单信息已改变，请重新提交");
			return;
		}
		if (!RailwaySite.checkCaptcha(c, "passenger", c.p("randCode"))) {
			fail(c, "验证码输入错误!");
			return;
		}
		String no = RailwayOrders.add(b.user, b.train.id, b.date.toString(), b.from.station.code, b.to.station.code,
				b.passengers);
		if (no == null) {
			fail(c, "出票失败，余票不足，请选择其他车次");
			return;
		}
		synchronized (RailwayBooking.class) {
			b.orderNo = no;
			b.queue = 1;
			b.passengers = null;
		}
		reply(c, map("submitStatus", true), null);
	}

	/** The queue: each poll moves the order up; at the front it answers waitTime -1 and the order. */
	private static void waitTime(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		if (b == null || b.orderNo == null) {
			fail(c, "没有排队中的订单");
			return;
		}
		RailwayOrders.Order o = RailwayOrders.find(b.orderNo);
		Map<String, Object> data = map("queryOrderWaitTimeStatus", true, "count", 0, "requestId", b.token, "tourFlag", "dc");
		synchronized (RailwayBooking.class) {
			if (o == null || RailwayOrders.CANCELLED.equals(o.status)) {
				data.put("waitTime", -3);
				data.put("waitCount", 0);
			} else if (b.queue > 0) {
				data.put("waitTime", b.queue);
				data.put("waitCount", b.queue);
				b.queue--;
			} else {
				data.put("waitTime", -1);
				data.put("waitCount", 0);
				data.put("orderId", b.orderNo);
			}
		}
		reply(c, data, null);
	}

	private static void result(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		if (b == null || b.orderNo == null || b.queue > 0 || !b.orderNo.equals(c.p("orderSequence_no"))) {
			fail(c, "订单不存在");
		} else {
			reply(c, map("submitStatus", true), null);
		}
	}

	// ---- pay ----

	/** The pay page of the booked order: its data (parOrderDTOJson), minutes left and the signed gateway form. */
	private static void payOrder(StubServer.Call c) throws Exception {
		Booking b = booking(c);
		RailwayOrders.Order o = b == null || b.orderNo == null ? null : RailwayOrders.find(b.orderNo);
		if (o == null || !RailwayOrders.UNPAID.equals(o.status) || RailwayOrders.expired(o)) {
			c.html(page("<div class=\"error\">订单已超过支付时限或已支付</div>"));
			return;
		}
		long fen = 0;
		List<Object> tickets = new ArrayList<Object>();
		for (RailwayOrders.Ticket t : o.tickets) {
			long price = Math.round(t.price * 100);
			fen += price;
			Map<String, Object> tk = new LinkedHashMap<String, Object>();
			tk.put("sequence_no", o.sequenceNo);
			tk.put("coach_no", t.coachNo);
			tk.put("coach_name", t.coachNo);
			tk.put("seat_no", t.seatNo);
			tk.put("seat_name", RailwayOrders.seatName(t));
			tk.put("seat_type_code", t.seat.code);
			tk.put("seat_type_name", t.seat.name);
			tk.put("ticket_type_code", t.ticketType);
			tk.put("ticket_type_name", name(TICKET_TYPES, t.ticketType));
			tk.put("ticket_price", price);
			tk.put("str_ticket_price_page", String.valueOf(t.price));
			tk.put("train_date", t.date.toString());
			tk.put("start_train_date_page", t.date + " " + t.from.depart);
			tk.put("lose_time", o.loseTime.format(RailwayOrders.FULL));
			tk.put("pay_limit_time", o.loseTime.format(RailwayOrders.FULL));
			tk.put("passengerDTO", map("passenger_name", t.name, "passenger_id_type_code", t.idType,
					"passenger_id_type_name", name(CARD_TYPES, t.idType), "passenger_id_no", t.idNo, "mobile_no", ""));
			tk.put("stationTrainDTO", map("station_train_code", t.train.number, "from_station_telecode",
					t.from.station.code, "from_station_name", t.from.station.name, "to_station_telecode", t.to.station.code,
					"to_station_name", t.to.station.name, "start_time", t.from.depart, "arrive_time", t.to.arrive));
			tickets.add(tk);
		}
		String orderDate = o.created.format(RailwayOrders.FULL);
		Map<String, Object> par = new LinkedHashMap<String, Object>();
		par.put("sequence_no", o.sequenceNo);
		par.put("order_date", orderDate);
		par.put("ticket_price_all", fen);
		par.put("ticket_totalnum", String.valueOf(o.tickets.size()));
		par.put("epayFlag", "Y");
		par.put("orders", List.of(map("sequence_no", o.sequenceNo, "order_date", orderDate, "ticket_price_all",
				String.valueOf(fen), "ticket_totalnum", String.valueOf(o.tickets.size()), "canOffLinePay", "N",
				"tickets", tickets)));
		long minutes = Math.max(1, java.time.Duration.between(LocalDateTime.now(TrainAgentApi.ZONE), o.loseTime).toMinutes());
		String tranData = tranData(o, fen);
		c.html(page("<script type=\"text/javascript\">\nvar parOrderDTOJson = '" + JSON.writeValueAsString(par)
				+ "';\nvar payOrderResidueTime = '" + minutes + "';\n</script>"
				+ "<span id=\"sequence_no\">" + o.sequenceNo + "</span>"
				+ "<form id=\"payForm\" method=\"post\" action=\"https://epay.12306.cn/pay/payGateway\">"
				+ hidden("interfaceName", INTERFACE_NAME) + hidden("interfaceVersion", INTERFACE_VERSION)
				+ hidden("tranData", tranData) + hidden("merSignMsg", Integer.toHexString(tranData.hashCode())) + hidden("appId", APP_ID)
				+ hidden("transType", TRANS_TYPE) + "</form>"));
	}

	/**
	 * The pay data of an order as the site hands it to the gateway (RailwayOrders' continue-pay
	 * page makes the same): Base64 of a small XML with the order number, the amount due and the
	 * user; it is signed with the hex hash of that text (see {@link #signed(String, String)}).
	 */
	private static String tranData(RailwayOrders.Order o, long fen) {
		String amount = fen % 100 == 0 ? String.valueOf(fen / 100) : String.valueOf(fen / 100.0);
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<root><orderNo>" + o.sequenceNo + "</orderNo><orderAmount>"
				+ amount + "</orderAmount><user>" + o.user + "</user></root>";
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** True when merSignMsg is the site's signature of tranData. */
	static boolean signed(String tranData, String merSignMsg) {
		return tranData != null && Integer.toHexString(tranData.hashCode()).equals(merSignMsg);
	}

	/** The gateway: checks the signed pay data and lists the banks, with the form for the chosen one. */
	private static void payGateway(StubServer.Call c) throws Exception {
		String tranData = c.p("tranData");
		RailwayOrders.Order o = payable(tranData);
		if (!APP_ID.equals(c.p("appId")) || !TRANS_TYPE.equals(c.p("transType")) || !INTERFACE_NAME.equals(c.p("interfaceName"))
				|| !signed(tranData, c.p("merSignMsg"))) {
			c.html(page("<div class=\"error\">支付信息校验失败</div>"));
			return;
		}
		if (o == null) {
			c.html(page("<div class=\"error\">订单已超过支付时限或已支付</div>"));
			return;
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		synchronized (RailwayBooking.class) {
			sEpaySessions.put(session, o.sequenceNo);
		}
		c.setCookie("EPAYSESSION", session);
		StringBuilder banks = new StringBuilder("<ul id=\"bankList\">");
		for (String line : StubServer.readData("railway/booking-banks.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (!line.startsWith("#") && f.length == 2) {
				banks.append("<li><a class=\"bank\" data-code=\"").append(f[0]).append("\">").append(StubServer.esc(f[1]))
						.append("</a></li>");
			}
		}
		banks.append("</ul>");
		c.html(page("<div id=\"orderInfo\">订单号" + o.sequenceNo + "</div>" + banks
				+ "<form id=\"bankForm\" method=\"post\" action=\"https://epay.12306.cn/pay/webBusiness\">"
				+ hidden("tranData", tranData) + hidden("transType", TRANS_TYPE) + hidden("channelId", "1")
				+ hidden("appId", APP_ID) + hidden("merSignMsg", sign("epay", tranData))
				+ hidden("orderTimeoutDate", o.loseTime.format(STAMP)) + hidden("merCustomIp", "127.0.0.1") + "</form>"));
	}

	/** The unpaid order of signed pay data, or null. */
	private static RailwayOrders.Order payable(String tranData) {
		try {
			String text = new String(Base64.getDecoder().decode(tranData), StandardCharsets.UTF_8);
			RailwayOrders.Order o = RailwayOrders.find(text.replaceAll("(?s).*<orderNo>([^<]*)</orderNo>.*", "$1"));
			return o == null || !RailwayOrders.UNPAID.equals(o.status) || RailwayOrders.expired(o) ? null : o;
		} catch (Exception e) {
			return null;
		}
	}

	/** The gateway's hand-over to the chosen bank: a CMB form, a UnionPay form for CCB, else the bank's page. */
	private static void webBusiness(StubServer.Call c) throws Exception {
		String tranData = c.p("tranData");
		RailwayOrders.Order o = payable(tranData);
		String bank = c.p("bankId");
		if (tranData == null || !sign("epay", tranData).equals(c.p("merSignMsg")) || bank == null) {
			c.html(page("<div class=\"error\">支付信息校验失败</div>"));
			return;
		}
		if (o == null) {
			c.html(page("<div class=\"error\">订单已超过支付时限或已支付</div>"));
			return;
		}
		synchronized (RailwayBooking.class) {
			if (!o.sequenceNo.equals(sEpaySessions.get(c.cookie("EPAYSESSION")))) {
				c.html(page("<div class=\"error\">会话已失效，请重新支付</div>"));
				return;
			}
		}
		BankPay p = new BankPay();
		p.orderNo = o.sequenceNo;
		p.bank = bank;
		// The bill number is a random ten-digit string, so a bill that was handed out earlier can
		// be replaced only by a collision in this map, never by reuse.
		p.billNo = String.format("%010d", Math.abs(sRandom.nextLong() % 10000000000L));
		synchronized (RailwayBooking.class) {
			sBankPays.put(p.billNo, p);
		}
		String amount = String.format("%.2f", total(o));
		if (BANK_CMB.equals(bank)) {
			c.html(page("<form id=\"cmbForm\" method=\"post\" action=\"http://netpay.cmbchina.com/netpayment/PrePayC2\">"
					+ hidden("BranchID", "0010") + hidden("CoNo", "000101") + hidden("BillNo", p.billNo)
					+ hidden("Amount", amount) + hidden("MerchantPara", sign("cmb", p.billNo + amount)) + "</form>"));
		} else if (BANK_CCB.equals(bank)) {
			c.html(page("<form id=\"unionForm\" method=\"post\" action=\"https://unionpaysecure.com/pay/LitePay.action\">"
					+ hidden("transNumber", p.billNo) + hidden("orderAmount", amount) + "</form>"));
		} else {
			c.html(page("<div id=\"payInfo\">订单" + o.sequenceNo + "待支付" + amount + "元，请在" + StubServer.esc(bank)
					+ "页面完成付款</div>"));
		}
	}

	private static double total(RailwayOrders.Order o) {
		double sum = 0;
		for (RailwayOrders.Ticket t : o.tickets) {
			sum += t.price;
		}
		return sum;
	}

	// ---- banks ----

	private static synchronized BankPay bankSession(StubServer.Call c, String cookie) {
		String id = c.cookie(cookie);
		for (BankPay p : sBankPays.values()) {
			if (id != null && id.equals(p.session)) {
				return p;
			}
		}
		return null;
	}

	private static synchronized void openSession(StubServer.Call c, BankPay p, String cookie) {
		p.session = UUID.randomUUID().toString().replace("-", "");
		c.setCookie(cookie, p.session);
	}

	private static void bankCaptcha(StubServer.Call c, String cookie) throws Exception {
		BankPay p = bankSession(c, cookie);
		if (p == null) {
			c.send(403, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String code = String.format("%04d", sRandom.nextInt(10000));
		synchronized (RailwayBooking.class) {
			p.captcha = code;
			sLastBankCaptcha = code;
		}
		c.send(200, "image/png", TrainAgentApi.captchaPng(code));
	}

	private static String sLastBankCaptcha;

	/** The code in the last bank captcha issued, or null: for tests. */
	public static synchronized String lastBankCaptcha() {
		return sLastBankCaptcha;
	}

	/** True once for the right captcha of a bank session; a used or wrong code is spent. */
	private static synchronized boolean useCaptcha(BankPay p, String code) {
		boolean right = p.captcha != null && p.captcha.equals(code);
		p.captcha = null;
		return right;
	}

	/** A bank's answer to a payment: paid only when a test asked for it, then the order is paid. */
	private static synchronized boolean settle(BankPay p) {
		boolean paid = sNextPaid && RailwayOrders.pay(p.orderNo);
		sNextPaid = false;
		return paid;
	}

	/** CMB: the bill from the gateway opens a session and offers the two ways to pay. */
	private static void cmbOpen(StubServer.Call c) throws Exception {
		BankPay p;
		synchronized (RailwayBooking.class) {
			p = sBankPays.get(c.p("BillNo"));
		}
		if (p == null || !BANK_CMB.equals(p.bank) || !sign("cmb", p.billNo + c.p("Amount")).equals(c.p("MerchantPara"))) {
			c.html(page("<div id=\"errMsg\">商户订单信息有误</div>"));
			return;
		}
		openSession(c, p, "CMBSESSION");
		synchronized (RailwayBooking.class) {
			p.cmdCredit = "C" + p.billNo;
			p.cmdNet = "N" + p.billNo;
		}
		c.html(page("<div>招商银行一网通支付 金额" + c.p("Amount") + "元</div>" + hidden("cmdNo_credit", p.cmdCredit)
				+ hidden("cmdNo_netpay", p.cmdNet)));
	}

	private static void cmbPay(StubServer.Call c) throws Exception {
		BankPay p = bankSession(c, "CMBSESSION");
		String error = null;
		if (p == null) {
			error = "会话已失效，请重新支付";
		} else if (!useCaptcha(p, c.p("DynaCode"))) {
			error = "附加码错误，请重新输入";
		} else if (c.p("cmdNo") == null || !c.p("cmdNo").equals(p.cmdCredit) && !c.p("cmdNo").equals(p.cmdNet)) {
			error = "支付方式有误";
		} else if (c.p("MobileNo") == null || !c.p("MobileNo").matches("1\\d{10}")) {
			error = "手机号码有误";
		} else if (c.p("CardNo") == null || !c.p("CardNo").matches("\\d{4}")) {
			error = "卡号后四位有误";
		} else if (!settle(p)) {
			error = "支付未完成：银行未确认扣款，订单仍待支付";
		}
		c.html(page(error == null ? "<div id=\"successMsg\">支付成功，订单" + p.orderNo + "已支付</div>"
				: "<div id=\"errMsg\">" + error + "</div>"));
	}

	/** UnionPay: the bill from the gateway opens a session. */
	private static void unionOpen(StubServer.Call c) throws Exception {
		BankPay p;
		synchronized (RailwayBooking.class) {
			p = sBankPays.get(c.p("transNumber"));
		}
		if (p == null || !BANK_CCB.equals(p.bank) || payableOrder(p) == null) {
			c.html(page("<div class=\"error\">交易不存在或已过期</div>"));
			return;
		}
		openSession(c, p, "UPSESSION");
		c.html(page("<div id=\"bank\">中国建设银行</div>"));
	}

	private static RailwayOrders.Order payableOrder(BankPay p) {
		RailwayOrders.Order o = RailwayOrders.find(p.orderNo);
		return o == null || !RailwayOrders.UNPAID.equals(o.status) || RailwayOrders.expired(o) ? null : o;
	}

	/** UnionPay: the form that carries the bill to CCB, signed. */
	private static void unionToBank(StubServer.Call c) throws Exception {
		BankPay p = bankSession(c, "UPSESSION");
		RailwayOrders.Order o = p == null ? null : payableOrder(p);
		if (o == null || !p.billNo.equals(c.p("transNumber"))) {
			c.html(page("<div class=\"error\">交易不存在或已过期</div>"));
			return;
		}
		String amount = String.format("%.2f", total(o));
		c.html(page("<form id=\"ccbForm\" method=\"post\" action=\"https://ibsbjstar.ccb.com.cn/app/ccbMain\">"
				+ hidden("MERCHANTID", "105110000000001") + hidden("ORDERID", p.billNo) + hidden("PAYMENT", amount)
				+ hidden("CURCODE", "01") + hidden("TXCODE", "520100") + hidden("MAC", sign("ccb", p.billNo + amount))
				+ "</form>"));
	}

	/** CCB: the signed bill opens a session and its pay page in a frame. */
	private static void ccbOpen(StubServer.Call c) throws Exception {
		BankPay p;
		synchronized (RailwayBooking.class) {
			p = sBankPays.get(c.p("ORDERID"));
		}
		if (p == null || !sign("ccb", p.billNo + c.p("PAYMENT")).equals(c.p("MAC"))) {
			c.html(page("<div id=\"payRes\">商户信息有误</div>"));
			return;
		}
		openSession(c, p, "CCBSESSION");
		synchronized (RailwayBooking.class) {
			p.step = 1;
		}
		c.html(page("<iframe id=\"mainFrame\" src=\"/app/B2CMainPlat?SESSIONID=" + p.session + "\"></iframe>"));
	}

	/**
	 * CCB's pay page: GET shows it; TXCODE CCB001 takes the card number, captcha and phone's last
	 * digits, CCB002 sends the SMS code, CCB003 pays with it.
	 */
	private static void ccbPage(StubServer.Call c) throws Exception {
		BankPay p = bankSession(c, "CCBSESSION");
		if (p == null) {
			c.html(page("<div id=\"payRes\">会话已失效，请重新支付</div>"));
			return;
		}
		String tx = c.p("TXCODE");
		if ("GET".equalsIgnoreCase(c.method) || tx == null) {
			c.html(page("<form id=\"payForm\">" + hidden("TXCODE", "CCB001") + "</form>"));
		} else if ("CCB001".equals(tx)) {
			String card = c.p("ACC_NO") == null ? "" : c.p("ACC_NO").replace(" ", "");
			String error = null;
			if (!useCaptcha(p, c.p("PT_CONFIRM_PWD"))) {
				error = "附加码错误，请刷新后重新输入";
			} else if (!card.matches("\\d{16,19}") || !luhn(card)) {
				error = "卡号有误，请核对后重新输入";
			} else if (c.p("MOBILE_LAST4") == null || !c.p("MOBILE_LAST4").matches("\\d{4}")) {
				error = "手机号后四位有误";
			}
			if (error != null) {
				c.html(page("<div id=\"payRes\">" + error + "</div>"));
				return;
			}
			synchronized (RailwayBooking.class) {
				p.step = 2;
				p.card = card;
				p.sms = c.p("MOBILE_LAST4");
			}
			RailwayOrders.Order o = RailwayOrders.find(p.orderNo);
			c.html(page("<span id=\"cardNo\">" + card.substring(0, 4) + " **** **** " + card.substring(card.length() - 4)
					+ "</span><span id=\"payMoney\">" + String.format("%.2f", total(o)) + "</span>"));
		} else if ("CCB002".equals(tx)) {
			if (p.step != 2) {
				c.html(page("<div id=\"payForm\"></div>"));
				return;
			}
			// No message is sent to any phone here: the six-digit code is only stored on the
			// BankPay, replacing the phone digits kept by CCB001, and CCB003 compares against it.
			String code = String.format("%06d", sRandom.nextInt(1000000));
			String last4;
			synchronized (RailwayBooking.class) {
				last4 = p.sms;
				p.sms = code;
				p.step = 3;
			}
			c.html(page("<div id=\"step2Msg\">短信验证码已发送至尾号" + last4 + "的手机</div>"));
		} else if ("CCB003".equals(tx)) {
			String error = null;
			if (p.step != 3) {
				error = "请先获取短信验证码";
			} else if (c.p("SMS_CODE") == null || !c.p("SMS_CODE").equals(p.sms)) {
				error = "短信验证码错误";
			} else if (!settle(p)) {
				error = "支付未完成：银行未确认扣款，订单仍待支付";
			}
			c.html(page("<div id=\"step3Msg\">" + (error == null ? "支付成功，订单" + p.orderNo + "已支付" : error) + "</div>"));
		} else {
			c.html(page("<div id=\"payRes\">交易码有误</div>"));
		}
	}

	private static boolean luhn(String card) {
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	// ---- helpers ----

	/** The check digit of an 18-digit ID card number. */
	static boolean idCard(String id) {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static String sign(String who, String data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// Both ends of each signed form are computed by this same method from a fixed label and
		// the data, and only the first 16 bytes of the SHA-256 digest are used. No key is
		// involved, unlike a real merchant signature.
		byte[] h = md.digest((who + ":stand-in:" + data).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(String.format("%02X", h[i]));
		}
		return sb.toString();
	}

	private static List<Object> items(String[][] table) {
		List<Object> list = new ArrayList<Object>();
		for (String[] row : table) {
			list.add(map("id", row[0], "value", row[1]));
		}
		return list;
	}

	private static String name(String[][] table, String code) {
		for (String[] row : table) {
			if (row[0].equals(code)) {
				return row[1];
			}
		}
		return null;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + StubServer.esc(value) + "\"/>";
	}

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>12306</title></head><body>" + body
				+ "</body></html>";
	}

	private static void fail(StubServer.Call c, String message) throws Exception {
		c.json(JSON.writeValueAsString(map("validateMessagesShowId", "_validatorMessage", "status", false, "httpstatus", 200,
				"data", map(), "messages", List.of(message), "validateMessages", map())));
	}

	private static void reply(StubServer.Call c, Object data, String message) throws Exception {
		c.json(JSON.writeValueAsString(map("validateMessagesShowId", "_validatorMessage", "status", true, "httpstatus", 200,
				"data", data, "messages", message == null ? List.of() : List.of(message), "validateMessages", map())));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}

package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the train agent JSON API (/pur/...). Trains, stations and seat classes
 * come from data/train/trains.txt (shared with RailwaySite through the package-visible accessors
 * below); seats sold per train, date and class, orders, refund captchas and refund quotes live in
 * memory. An order is paid through Alipay, whose server notifies /pur/pay/notify.json; the agent
 * then issues the tickets at once. Also the payment system's part for the train app
 * (/payment/PaymentSystem.php, app 7): Alipay orders for railway-site orders the agent pays.
 */
public final class TrainAgentApi {

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static final class Station {
		String code, name, pinyin;
	}

	static final class SeatClass {
		String code, name;
		double rate;
		int perDay;
	}

	static final class Stop {
		Station station;
		String arrive, depart;
		int km, day;
	}

	static final class Train {
		String number, id;
		final List<SeatClass> classes = new ArrayList<SeatClass>();
		final List<Stop> stops = new ArrayList<Stop>();

		/** G, D and C trains: the high-speed filter of the search. */
		boolean isHighSpeed() {
			return number.startsWith("G") || number.startsWith("D") || number.startsWith("C");
		}
	}

	static final class Ticket {
		String key, name, certType, certNumber, passengerType, mobile, seatCode, seatName, status = "N",
				seatNumber = "", refundable = "N", insuranceNumber = "";
		double price;
	}

	static final class Order {
		String seqNo, uid, number = "", status = "N", mobile, tradeNo = "";
		boolean free;
		Train train;
		Stop from, to;
		LocalDate date;
		LocalDateTime created;
		final List<Ticket> tickets = new ArrayList<Ticket>();
	}

	static final String INSURANCE_NAME = "铁路乘意险";
	static final int INSURANCE_AMOUNT = 20;
	/** Service fee per ticket of the paid (not free) service. */
	static final int SERVICE_FEE = 5;
	/** Unpaid orders are cancelled after this many minutes. */
	static final int PAY_MINUTES = 30;
	/** Tickets are sold for today and this many days ahead. */
	static final int SALE_DAYS = 19;

	private static final Map<String, String> CARD_TYPES = new LinkedHashMap<String, String>();
	private static final Map<String, String> TICKET_TYPES = new LinkedHashMap<String, String>();

	static {
		CARD_TYPES.put("1", "二代身份证");
		CARD_TYPES.put("2", "一代身份证");
		CARD_TYPES.put("C", "港澳通行证");
		CARD_TYPES.put("G", "台湾通行证");
		CARD_TYPES.put("B", "护照");
		TICKET_TYPES.put("1", "成人票");
		TICKET_TYPES.put("2", "儿童票");
		TICKET_TYPES.put("4", "残军票");
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Map<String, Station> sStations = new LinkedHashMap<String, Station>();
	private static final Map<String, SeatClass> sClasses = new LinkedHashMap<String, SeatClass>();
	private static final Map<String, Train> sTrains = new LinkedHashMap<String, Train>();
	/** Seats sold per "number|date|class". */
	private static final Map<String, Integer> sSold = new HashMap<String, Integer>();
	private static final List<Order> sOrders = new ArrayList<Order>();
	private static final Map<String, String> sCaptchas = new HashMap<String, String>();
	/** Ticket keys whose refund was quoted after a right captcha. */
	private static final Set<String> sQuoted = new HashSet<String>();
	private static final Random sRandom = new Random();
	private static int sSeq = 1000;
	/** The payment system's trades for railway orders the agent pays (app 7): order number to trade number and amount. */
	private static final Map<String, String[]> sTrades = new HashMap<String, String[]>();

	private TrainAgentApi() {
	}

	static void register(StubServer s) {
		s.route("GET", "/pur/train/number\\.json", TrainAgentApi::search);
		s.route("GET", "/pur/train/price\\.json", TrainAgentApi::price);
		s.route("GET", "/pur/train/schedule\\.json", TrainAgentApi::schedule);
		s.route("GET", "/pur/switch\\.json", TrainAgentApi::bookingSwitch);
		s.route("POST", "/pur/insurance/info\\.json", TrainAgentApi::insurance);
		s.route("GET", "/pur/order/queue\\.json", TrainAgentApi::queue);
		s.route("POST", "/pur/order/submit\\.json", TrainAgentApi::submit);
		s.route("GET", "/pur/order/list\\.json", TrainAgentApi::list);
		s.route("POST", "/pur/order/cancel\\.json", TrainAgentApi::cancel);
		s.route("GET", "/pur/pay/token\\.json", TrainAgentApi::payToken);
		s.route("POST", "/pur/pay/notify\\.json", TrainAgentApi::payNotify);
		s.route("GET", "/pur/order/refundcaptcha\\.json", TrainAgentApi::refundCaptcha);
		s.route("GET", "/pur/order/refundconfirm\\.json", TrainAgentApi::refundQuote);
		s.route("POST", "/pur/order/refund\\.json", TrainAgentApi::refund);
		s.route(null, "/payment/PaymentSystem\\.php", TrainAgentApi::paymentSystem);
	}

	// ---- data, also used by RailwaySite ----

	static synchronized void load() {
		if (!sTrains.isEmpty()) {
			return;
		}
		for (String line : StubServer.readData("train/trains.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("S|")) {
				Station st = new Station();
				st.code = f[1];
				st.name = f[2];
				st.pinyin = f[3];
				sStations.put(st.code, st);
			} else if (line.startsWith("C|")) {
				SeatClass c = new SeatClass();
				c.code = f[1];
				c.name = f[2];
				c.rate = Double.parseDouble(f[3]);
				c.perDay = Integer.parseInt(f[4]);
				sClasses.put(c.code, c);
			} else if (line.startsWith("T|")) {
				Train t = new Train();
				t.number = f[1];
				t.id = f[2];
				for (String c : f[3].split(",")) {
					t.classes.add(sClasses.get(c));
				}
				for (String stop : f[4].split(",")) {
					String[] p = stop.split("/");
					Stop st = new Stop();
					st.station = sStations.get(p[0]);
					st.arrive = p[1];
					st.depart = p[2];
					st.km = Integer.parseInt(p[3]);
					st.day = Integer.parseInt(p[4]);
					t.stops.add(st);
				}
				sTrains.put(t.number, t);
			}
		}
	}

	static synchronized Map<String, Station> stations() {
		load();
		return sStations;
	}

	static synchronized Train train(String number) {
		load();
		return sTrains.get(number);
	}

	/**
	 * A station answers a search by its own name or its city's ("北京" finds 北京南 and 北京西).
	 */
	static boolean stationMatches(Station st, String query) {
		return query != null && !query.isEmpty() && st.name.startsWith(query);
	}

	/** The from and to stops of a train for two station names, or null when it does not run so. */
	static Stop[] segment(Train t, String fromName, String toName) {
		for (int i = 0; i < t.stops.size(); i++) {
			if (stationMatches(t.stops.get(i).station, fromName) && !"----".equals(t.stops.get(i).depart)) {
				for (int j = i + 1; j < t.stops.size(); j++) {
					if (stationMatches(t.stops.get(j).station, toName)) {
						return new Stop[] { t.stops.get(i), t.stops.get(j) };
					}
				}
			}
		}
		return null;
	}

	/** Trains running between two station names, by departure time. */
	static synchronized List<Train> trainsBetween(String fromName, String toName) {
		load();
		List<Train> result = new ArrayList<Train>();
		for (Train t : sTrains.values()) {
			if (segment(t, fromName, toName) != null) {
				result.add(t);
			}
		}
		result.sort((a, b) -> segment(a, fromName, toName)[0].depart.compareTo(segment(b, fromName, toName)[0].depart));
		return result;
	}

	/** Fare of a seat class between two stops, to half a yuan; a child pays half. */
	static double fare(SeatClass c, Stop from, Stop to, boolean child) {
		double fare = Math.max(5, Math.round(c.rate * (to.km - from.km) * 2) / 2.0);
		return child ? Math.round(fare) / 2.0 : fare;
	}

	static synchronized int available(Train t, LocalDate date, SeatClass c) {
		Integer sold = sSold.get(t.number + "|" + date + "|" + c.code);
		return c.perDay - (sold == null ? 0 : sold);
	}

	/** Takes (n > 0) or gives back (n < 0) seats; false when not enough are left. */
	static synchronized boolean take(Train t, LocalDate date, SeatClass c, int n) {
		if (n > 0 && available(t, date, c) < n) {
			return false;
		}
		String key = t.number + "|" + date + "|" + c.code;
		Integer sold = sSold.get(key);
		sSold.put(key, (sold == null ? 0 : sold) + n);
		return true;
	}

	static SeatClass seatClass(Train t, String codeOrName) {
		for (SeatClass c : t.classes) {
			if (c.code.equals(codeOrName) || c.name.equals(codeOrName)) {
				return c;
			}
		}
		return null;
	}

	/** Departure of a stop on a travel date, in the railway's time zone. */
	static LocalDateTime departure(LocalDate date, Stop from) {
		return LocalDateTime.of(date, LocalTime.parse(from.depart));
	}

	static String duration(Stop from, Stop to) {
		long minutes = Duration.between(LocalTime.parse(from.depart), LocalTime.parse(to.arrive)).toMinutes()
				+ (to.day - from.day) * 24 * 60;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static LocalDate today() {
		return LocalDate.now(ZONE);
	}

	// ---- search ----

	private static void search(StubServer.Call call) throws Exception {
		LocalDate date = date(call.p("date"));
		if (call.p("from_station_name") == null || call.p("to_station_name") == null || date == null) {
			fail(call, 1, "请选择出发站、到达站和日期");
			return;
		}
		if (date.isBefore(today()) || date.isAfter(today().plusDays(SALE_DAYS))) {
			fail(call, 1, "该日期的车票不在预售期内");
			return;
		}
		boolean onlyHighSpeed = "3".equals(call.p("train_type"));
		List<Map<String, Object>> trains = new ArrayList<Map<String, Object>>();
		for (Train t : trainsBetween(call.p("from_station_name"), call.p("to_station_name"))) {
			if (onlyHighSpeed && !t.isHighSpeed()) {
				continue;
			}
			Stop[] seg = segment(t, call.p("from_station_name"), call.p("to_station_name"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("number", t.number);
			m.put("trainId", t.id);
			m.put("duration", duration(seg[0], seg[1]));
			m.put("from", map("name", seg[0].station.name, "time", seg[0].depart, "first",
					seg[0] == t.stops.get(0) ? "Y" : "N"));
			m.put("to", map("name", seg[1].station.name, "time", seg[1].arrive, "last",
					seg[1] == t.stops.get(t.stops.size() - 1) ? "Y" : "N"));
			boolean departed = departure(date, seg[0]).isBefore(LocalDateTime.now(ZONE));
			List<Map<String, Object>> seats = new ArrayList<Map<String, Object>>();
			for (SeatClass c : t.classes) {
				int left = departed ? 0 : available(t, date, c);
				seats.add(map("code", c.code, "name", c.name, "qty", left >= 20 ? "-1" : Integer.toString(left), "price",
						fare(c, seg[0], seg[1], false)));
			}
			m.put("seats", seats);
			trains.add(m);
		}
		ok(call, "trains", trains);
	}

	private static void price(StubServer.Call call) throws Exception {
		Train t = train(call.p("train_number"));
		Stop[] seg = t == null ? null : segment(t, call.p("from_station_name"), call.p("to_station_name"));
		if (seg == null) {
			fail(call, 1, "没有找到该车次");
			return;
		}
		List<Map<String, Object>> seats = new ArrayList<Map<String, Object>>();
		for (SeatClass c : t.classes) {
			seats.add(map("name", c.name, "code", c.code, "price", money(fare(c, seg[0], seg[1], false))));
		}
		List<Object> trains = new ArrayList<Object>();
		trains.add(map("number", t.number, "seats", seats));
		ok(call, "trains", trains);
	}

	private static void schedule(StubServer.Call call) throws Exception {
		Train t = train(call.p("train_no"));
		if (t == null) {
			fail(call, 1, "没有找到该车次");
			return;
		}
		List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
		for (Stop st : t.stops) {
			String stopover = "----";
			if (!"----".equals(st.arrive) && !"----".equals(st.depart)) {
				long m = Duration.between(LocalTime.parse(st.arrive), LocalTime.parse(st.depart)).toMinutes();
				stopover = (m < 0 ? m + 24 * 60 : m) + "分钟";
			}
			stations.add(map("name", st.station.name, "arrival", st.arrive, "depart", st.depart, "stopover", stopover));
		}
		ok(call, "stations", stations);
	}

	/** The agent books for everyone: the app reads code 1 as "open". */
	private static void bookingSwitch(StubServer.Call call) throws Exception {
		fail(call, 1, "代购服务已开放");
	}

	// ---- insurance and orders ----

	private static void insurance(StubServer.Call call) throws Exception {
		JsonNode info = call.p("tickets_info") == null ? null : JSON.readTree(call.p("tickets_info"));
		if (info == null || !info.path("tickets").isArray() || info.path("tickets").size() == 0) {
			fail(call, 1, "请填写乘客信息");
			return;
		}
		List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
		for (JsonNode p : info.path("tickets")) {
			double price = p.path("price").asDouble();
			if ("2".equals(p.path("passenger_type").asText())) {
				price = Math.round(price) / 2.0;
			}
			tickets.add(map("name", INSURANCE_NAME, "amount", Integer.toString(INSURANCE_AMOUNT), "ticketPrice", money(price)));
		}
		// tickets comes last, so the reply never holds "]," (the app deletes the first one).
		ok(call, "tickets", tickets);
	}

	private static void queue(StubServer.Call call) throws Exception {
		int count = 0;
		synchronized (TrainAgentApi.class) {
			for (Order o : sOrders) {
				if (o.free && "Y".equals(o.status)) {
					count++;
				}
			}
		}
		ok(call, "count", Integer.toString(count));
	}

	private static void submit(StubServer.Call call) throws Exception {
		String error = null;
		Order o = new Order();
		o.uid = call.p("uid");
		o.mobile = call.p("user_mobile");
		o.free = "Y".equals(call.p("is_free"));
		o.date = date(call.p("date"));
		o.train = train(call.p("train_number"));
		Stop[] seg = o.train == null ? null : segment(o.train, call.p("from_station_name"), call.p("to_station_name"));
		JsonNode passengers = call.p("passengers") == null ? null : JSON.readTree(call.p("passengers"));
		if (o.uid == null || o.uid.isEmpty()) {
			error = "请先登录";
		} else if (seg == null || o.date == null) {
			error = "没有找到该车次";
		} else if (o.date.isBefore(today()) || o.date.isAfter(today().plusDays(SALE_DAYS))) {
			error = "该日期的车票不在预售期内";
		} else if (departure(o.date, seg[0]).isBefore(LocalDateTime.now(ZONE).plusMinutes(30))) {
			error = "该车次已停止售票";
		} else if (o.mobile == null || !o.mobile.matches("1\\d{10}")) {
			error = "请填写正确的手机号码";
		} else if (passengers == null || !passengers.isArray() || passengers.size() == 0 || passengers.size() > 5) {
			error = "每个订单可有1至5位乘客";
		}
		if (error == null) {
			o.from = seg[0];
			o.to = seg[1];
			boolean adult = false;
			for (JsonNode p : passengers) {
				Ticket t = new Ticket();
				t.name = p.path("name").asText("");
				t.certType = p.path("cert_type").asText("");
				t.certNumber = p.path("cert_number").asText("");
				t.passengerType = p.path("passenger_type").asText("1");
				t.seatCode = p.path("seat_code").asText("");
				SeatClass c = seatClass(o.train, t.seatCode);
				if (t.name.isEmpty() || t.certNumber.isEmpty() || !CARD_TYPES.containsKey(t.certType)) {
					error = "请填写完整的乘客信息";
				} else if ("1".equals(t.certType) && !t.certNumber.matches("\\d{17}[\\dXx]")) {
					error = "乘客" + t.name + "的身份证号码有误";
				} else if (c == null) {
					error = "该车次没有所选席别";
				} else if (!TICKET_TYPES.containsKey(t.passengerType)) {
					error = "票种有误";
				} else if (hasTicket(t.certNumber, t.passengerType, o.train, o.date)) {
					error = "乘客" + t.name + "已购买该车次的车票";
				}
				if (error != null) {
					break;
				}
				adult |= !"2".equals(t.passengerType);
				t.seatName = c.name;
				t.price = fare(c, o.from, o.to, "2".equals(t.passengerType));
				t.mobile = o.mobile;
				o.tickets.add(t);
			}
			if (error == null && !adult) {
				error = "儿童票必须和成人票一起购买";
			}
		}
		if (error == null && !takeSeats(o)) {
			error = "所选席别余票不足";
		}
		if (error != null) {
			fail(call, 1, error);
			return;
		}
		synchronized (TrainAgentApi.class) {
			o.seqNo = "T" + o.date.toString().replace("-", "").substring(2) + (sSeq++);
			o.created = LocalDateTime.now(ZONE);
			for (int i = 0; i < o.tickets.size(); i++) {
				o.tickets.get(i).key = o.seqNo + "-" + (i + 1);
			}
			sOrders.add(0, o);
		}
		ok(call, "seqNo", o.seqNo);
	}

	private static synchronized boolean hasTicket(String certNumber, String type, Train train, LocalDate date) {
		for (Order o : sOrders) {
			if (o.train == train && o.date.equals(date) && !"CN".equals(o.status)) {
				for (Ticket t : o.tickets) {
					if (t.certNumber.equals(certNumber) && t.passengerType.equals(type) && !"RT".equals(t.status)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static synchronized boolean takeSeats(Order o) {
		List<Ticket> taken = new ArrayList<Ticket>();
		for (Ticket t : o.tickets) {
			if (!take(o.train, o.date, seatClass(o.train, t.seatCode), 1)) {
				for (Ticket back : taken) {
					take(o.train, o.date, seatClass(o.train, back.seatCode), -1);
				}
				return false;
			}
			taken.add(t);
		}
		return true;
	}

	/** Cancels orders left unpaid too long, giving their seats back. */
	private static synchronized void expire() {
		LocalDateTime limit = LocalDateTime.now(ZONE).minusMinutes(PAY_MINUTES);
		for (Order o : sOrders) {
			if ("N".equals(o.status) && o.created.isBefore(limit)) {
				cancel(o);
			}
		}
	}

	private static void cancel(Order o) {
		o.status = "CN";
		for (Ticket t : o.tickets) {
			t.status = "CN";
			take(o.train, o.date, seatClass(o.train, t.seatCode), -1);
		}
	}

	static synchronized Order order(String seqNo) {
		expire();
		for (Order o : sOrders) {
			if (o.seqNo.equals(seqNo)) {
				return o;
			}
		}
		return null;
	}

	static double total(Order o) {
		double total = 0;
		for (Ticket t : o.tickets) {
			total += t.price + INSURANCE_AMOUNT + (o.free ? 0 : SERVICE_FEE);
		}
		return total;
	}

	private static void list(StubServer.Call call) throws Exception {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		synchronized (TrainAgentApi.class) {
			expire();
			for (Order o : sOrders) {
				if (o.uid.equals(call.p("uid"))) {
					orders.add(json(o));
				}
			}
		}
		ok(call, "orders", orders);
	}

	private static Map<String, Object> json(Order o) {
		List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
		for (Ticket t : o.tickets) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("key", t.key);
			m.put("train_number", o.train.number);
			m.put("from_station", o.from.station.name);
			m.put("to_station", o.to.station.name);
			m.put("date", o.date.toString());
			m.put("time", o.from.depart);
			m.put("status", t.status);
			m.put("refundable", t.refundable);
			m.put("changeable", "N");
			m.put("balance", "0");
			m.put("ticket_price", t.price);
			m.put("payment_price", t.price + INSURANCE_AMOUNT + (o.free ? 0 : SERVICE_FEE));
			m.put("seat", map("type", t.seatName, "number", t.seatNumber));
			m.put("passenger", map("name", t.name, "cert_type", CARD_TYPES.get(t.certType), "cert_number", t.certNumber,
					"passenger_type", TICKET_TYPES.get(t.passengerType), "mobile", t.mobile, "insuranceName", INSURANCE_NAME,
					"insuranceAmount", Integer.toString(INSURANCE_AMOUNT), "insuranceNumber", t.insuranceNumber,
					"insuranceStatus", t.insuranceNumber.isEmpty() ? "N" : "Y"));
			tickets.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("seq_no", o.seqNo);
		m.put("number", o.number);
		m.put("uid", o.uid);
		m.put("status", o.status);
		m.put("orderStatus", o.status);
		m.put("isComplete", "N".equals(o.status) || "Y".equals(o.status) ? "N" : "Y");
		m.put("totalPrice", money(total(o)));
		m.put("balance", "0");
		m.put("trade_no", o.tradeNo);
		m.put("tickets", tickets);
		return m;
	}

	private static void cancel(StubServer.Call call) throws Exception {
		synchronized (TrainAgentApi.class) {
			Order o = order(call.p("seq_no"));
			if (o == null) {
				fail(call, 1, "订单不存在");
			} else if (!"N".equals(o.status)) {
				fail(call, 1, "订单已支付或已取消，不能取消");
			} else {
				cancel(o);
				ok(call, null, null);
			}
		}
	}

	// ---- payment ----

	private static void payToken(StubServer.Call call) throws Exception {
		String form;
		synchronized (TrainAgentApi.class) {
			Order o = order(call.p("order_no"));
			if (o == null || !"N".equals(o.status)) {
				fail(call, 1, o == null ? "订单不存在" : "订单已支付或已取消");
				return;
			}
			String body = "partner=\"2088000000000001\"&seller=\"agent@agent.example\"&out_trade_no=\"" + o.seqNo
					+ "\"&subject=\"火车票" + o.train.number + " " + o.from.station.name + "-" + o.to.station.name
					+ "\"&body=\"" + o.tickets.size() + "张\"&total_fee=\"" + money(total(o))
					+ "\"&notify_url=\"http://agent.example/pur/pay/notify.json\"";
			form = body + "&sign=\"" + sha1(body) + "\"&sign_type=\"RSA\"";
		}
		ok(call, "form", form);
	}

	/**
	 * The payment system's Alipay order for a railway-site order that the agent pays (app 7,
	 * type order_submit, channel 3: PaymentUtil.getAlipayInfo); the requests of other apps are
	 * passed on. One trade per order, whose amount a later request must repeat; the Alipay order
	 * lapses with the minutes left to pay (expire_time).
	 */
	private static void paymentSystem(StubServer.Call call) throws Exception {
		if (!"7".equals(call.p("app_id"))) {
			return;
		}
		String orderId = call.p("order_id"), price = call.p("price"), minutes = call.p("expire_time");
		String error = null;
		int code = 1;
		String[] trade;
		synchronized (TrainAgentApi.class) {
			trade = orderId == null ? null : sTrades.get(orderId);
			if (!"order_submit".equals(call.p("type")) || !"3".equals(call.p("payment_channel"))) {
				code = 3;
				error = "不支持的支付方式";
			} else if (orderId == null || orderId.isEmpty()) {
				error = "订单不存在";
			} else if (minutes == null || !minutes.matches("[1-9]\\d{0,3}")) {
				error = "订单已超过支付时限";
			} else if (price == null || !price.matches("\\d+(\\.\\d+)?") || Double.parseDouble(price) <= 0
					|| trade != null && Double.parseDouble(trade[1]) != Double.parseDouble(price)) {
				code = 2;
				error = "支付金额有误";
			} else if (trade == null) {
				trade = new String[] { "A" + orderId + (sSeq++), price };
				sTrades.put(orderId, trade);
			}
		}
		if (error != null) {
			call.xml("<data code=\"" + code + "\"><message>" + error + "</message></data>");
			return;
		}
		String desc = call.p("desc") == null ? "火车票代付" : call.p("desc");
		String body = "partner=\"2088000000000001\"&seller=\"agent@agent.example\"&out_trade_no=\"" + trade[0]
				+ "\"&subject=\"" + desc + "\"&body=\"" + orderId + "\"&total_fee=\"" + trade[1] + "\"&it_b_pay=\"" + minutes + "m\""
				+ "&notify_url=\"http://api.server.example/api/biz/payment/notify.json\"";
		String alipay = body + "&sign=\"" + sha1(body) + "\"&sign_type=\"RSA\"";
		call.xml("<data code=\"0\"><arguments paymentChannel=\"3\"><tradeNo>" + StubServer.esc(trade[0]) + "</tradeNo><alipayContent>"
				+ StubServer.esc(alipay) + "</alipayContent></arguments></data>");
	}

	/** The order of a payment-system trade (app 7), or null. */
	static synchronized String orderOfTrade(String tradeNo) {
		for (Map.Entry<String, String[]> e : sTrades.entrySet()) {
			if (e.getValue()[0].equals(tradeNo)) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Alipay's server notification: a successful trade pays the order. */
	private static void payNotify(StubServer.Call call) throws Exception {
		String status = call.p("trade_status");
		boolean done = ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
				&& paid(call.p("out_trade_no"), call.p("trade_no"));
		call.send(200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Marks an unpaid order paid, as Alipay's notification does, and issues its tickets: order
	 * number, seats, insurance policies. False for an unknown, cancelled or already paid order.
	 */
	public static synchronized boolean paid(String seqNo, String tradeNo) {
		Order o = order(seqNo);
		if (o == null || !"N".equals(o.status)) {
			return false;
		}
		o.tradeNo = tradeNo == null ? "" : tradeNo;
		o.status = "F";
		o.number = "E" + (100000000 + sRandom.nextInt(900000000));
		int seat = 1 + sRandom.nextInt(80);
		for (Ticket t : o.tickets) {
			t.status = "F";
			t.refundable = "Y";
			t.seatNumber = String.format("%02d车%03d号", 1 + sRandom.nextInt(16), seat++);
			t.insuranceNumber = "PA" + (1000000000L + sRandom.nextInt(900000000));
		}
		return true;
	}

	/** The server's status of an order ("N" unpaid, "F" issued, "CN" cancelled, "TR" refunded), or null: for tests. */
	public static synchronized String orderStatus(String seqNo) {
		Order o = order(seqNo);
		return o == null ? null : o.status;
	}

	/** The newest order of a user, or null: for tests. */
	public static synchronized String lastOrder(String uid) {
		for (Order o : sOrders) {
			if (o.uid.equals(uid)) {
				return o.seqNo;
			}
		}
		return null;
	}

	// ---- refund ----

	/** The code in the last refund captcha of an order, or null: for tests. */
	public static synchronized String refundCaptchaCode(String seqNo) {
		return sCaptchas.get(seqNo);
	}

	private static void refundCaptcha(StubServer.Call call) throws Exception {
		String code;
		synchronized (TrainAgentApi.class) {
			Order o = order(call.p("seq_no"));
			if (o == null || !"F".equals(o.status) && !"TR".equals(o.status)) {
				fail(call, 1, "该订单不能退票");
				return;
			}
			code = String.format("%04d", sRandom.nextInt(10000));
			sCaptchas.put(o.seqNo, code);
		}
		ok(call, "captcha", Base64.getEncoder().encodeToString(captchaPng(code)));
	}

	private static Ticket ticket(Order o, String key) {
		if (o != null) {
			for (Ticket t : o.tickets) {
				if (t.key.equals(key)) {
					return t;
				}
			}
		}
		return null;
	}

	/** The refund of a ticket: 5% kept more than 48 hours before departure, 10% from 24, 20% after. */
	private static double refundFee(Order o, Ticket t) {
		long hours = Duration.between(LocalDateTime.now(ZONE), departure(o.date, o.from)).toHours();
		double rate = hours >= 48 ? 0.05 : hours >= 24 ? 0.1 : 0.2;
		return Math.round(t.price * rate * 2) / 2.0;
	}

	private static void refundQuote(StubServer.Call call) throws Exception {
		Map<String, Object> quote;
		synchronized (TrainAgentApi.class) {
			Order o = order(call.p("seq_no"));
			Ticket t = ticket(o, call.p("ticket_key"));
			String code = o == null ? null : sCaptchas.get(o.seqNo);
			if (t == null) {
				fail(call, 1, "车票不存在");
				return;
			}
			if (code == null || !code.equals(call.p("captcha_code"))) {
				fail(call, 2, "验证码错误，请重新输入");
				return;
			}
			sCaptchas.remove(o.seqNo);
			if (!"Y".equals(t.refundable) || !departure(o.date, o.from).isAfter(LocalDateTime.now(ZONE))) {
				fail(call, 1, "该车票不能退票");
				return;
			}
			double fee = refundFee(o, t);
			sQuoted.add(t.key);
			quote = map("policy", "开车前48小时以上退票收取票价5%的退票费，24至48小时收取10%，24小时以内收取20%；保险费不退。",
					"fee", fee, "refund", t.price - fee);
		}
		List<Object> refund = new ArrayList<Object>();
		refund.add(quote);
		ok(call, "refund", refund);
	}

	private static void refund(StubServer.Call call) throws Exception {
		synchronized (TrainAgentApi.class) {
			Order o = order(call.p("seq_no"));
			Ticket t = ticket(o, call.p("ticket_key"));
			if (t == null || !sQuoted.remove(t.key) || !"Y".equals(t.refundable)) {
				fail(call, 1, "请重新申请退票");
				return;
			}
			t.status = "RT";
			t.refundable = "N";
			o.status = "TR";
			take(o.train, o.date, seatClass(o.train, t.seatCode), -1);
		}
		ok(call, null, null);
	}

	// ---- helpers ----

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String money(double v) {
		return String.format("%.1f", v);
	}

	private static void ok(StubServer.Call call, String key, Object value) throws Exception {
		Map<String, Object> m = map("code", 0);
		if (key != null) {
			m.put(key, value);
		}
		call.json(JSON.writeValueAsString(m));
	}

	private static void fail(StubServer.Call call, int code, String message) throws Exception {
		call.json(JSON.writeValueAsString(map("code", code, "message", message)));
	}

	private static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Digits 0-9 as 3x5 pixel rows. */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111",
			"111101111001111" };

	/** A grey PNG (84x30) showing the code, drawn with a small pixel font and some noise. */
	static byte[] captchaPng(String code) throws Exception {
		int w = 84, h = 30, scale = 4;
		byte[][] px = new byte[h][w];
		for (byte[] row : px) {
			java.util.Arrays.fill(row, (byte) 0xee);
		}
		for (int i = 0; i < 60; i++) {
			px[sRandom.nextInt(h)][sRandom.nextInt(w)] = (byte) 0xaa;
		}
		for (int d = 0; d < code.length(); d++) {
			String glyph = DIGITS[code.charAt(d) - '0'];
			for (int y = 0; y < 5; y++) {
				for (int x = 0; x < 3; x++) {
					if (glyph.charAt(y * 3 + x) == '1') {
						for (int dy = 0; dy < scale; dy++) {
							for (int dx = 0; dx < scale; dx++) {
								px[5 + y * scale + dy][4 + d * 20 + x * scale + dx] = 0x30;
							}
						}
					}
				}
			}
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (byte[] row : px) {
			raw.write(0);
			raw.write(row);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 0, 0, 0, 0 });
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
				(byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}

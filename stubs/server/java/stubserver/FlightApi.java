package stubserver;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the flight JSON API (/chumener/...) and, for the flight app (app_id 8),
 * the payment system's https://apps.paysystem.example/payment/PaymentSystem.php.
 * Airports (keyed by the city ids of res/xml/city_list.xml), airlines, cabins, delivery types and
 * the insurance come from data/flight/flights.txt. Every two airports served on a date have one
 * flight per airline; times, fares and the day's discount follow from the distance (see
 * flights()). Seats taken, orders and frequent passengers are kept in memory.
 * Replies: {"code":0,"message":"","data":...}; a refusal has code 1 and its text in message.
 */
final class FlightApi {

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Cabin codes of the discount cabin by its discount, 3 to 9 tenths of the economy fare. */
	private static final String DISCOUNT_CODES = "VTQMLHB";
	private static final int PAY_LIMIT_SECONDS = 30 * 60;
	private static final int CONSTRUCTION_FEE = 50;
	private static final ObjectMapper JSON = new ObjectMapper();

	static final class Airport {
		String cityId, code, name, shortName, terminal, weekdays;
		double lat, lng;
		int index;
	}

	static final class Airline {
		String code, name, shortName, tel;
	}

	static final class Cabin {
		String code, name;
		int share, seats;
		double ticketPrice, parPrice, discount;
	}

	static final class Flight {
		String id, code, flightsId, stopNum;
		Airline airline;
		Airport dep, arr;
		LocalDateTime depTime, arrTime;
		double fuel;
		final List<Cabin> cabins = new ArrayList<Cabin>();
	}

	static final class Passenger {
		String name, certType, certCode, birthday, gender;
	}

	static final class Order {
		String id, code, ordererId, status;
		Flight flight;
		Cabin cabin;
		long created;
		boolean insured, expired;
		final List<Passenger> passengers = new ArrayList<Passenger>();
		String contactName, contactMobile;
		String[] delivery; // code, name, price
		String linkmanName, linkmanMobile, address, zipCode;
		double total;
	}

	private static final List<Airport> sAirports = new ArrayList<Airport>();
	private static final List<Airline> sAirlines = new ArrayList<Airline>();
	private static final List<String[]> sCabins = new ArrayList<String[]>();
	private static final List<String[]> sDelivery = new ArrayList<String[]>();
	private static String[] sInsurance;
	private static String sVendorTel;

	/** Seats taken per flight id and cabin code. */
	private static final Map<String, Integer> sTaken = new HashMap<String, Integer>();
	private static final Map<String, Order> sOrders = new LinkedHashMap<String, Order>();
	/** Frequent passengers per user id ("" without one), keyed by certificate number. */
	private static final Map<String, Map<String, Passenger>> sContacts = new HashMap<String, Map<String, Passenger>>();
	private static int sNextOrder = 1001;
	private static int sNextToken = 5001;
	private static final Set<String> sRefreshTokens = new HashSet<String>();

	private FlightApi() {
	}

	static void register(StubServer s) {
		s.route("GET", "/chumener/flight\\.json", FlightApi::search);
		s.route("GET", "/chumener/insurance/flight\\.json", FlightApi::insurance);
		s.route("GET", "/chumener/insurance/flight\\.html", FlightApi::insuranceText);
		s.route("GET", "/chumener/contact\\.json", FlightApi::contacts);
		s.route("GET", "/chumener/delivery\\.json", FlightApi::delivery);
		s.route("POST", "/chumener/flight/order\\.json", FlightApi::book);
		s.route("GET", "/chumener/flight/order\\.json", FlightApi::orders);
		s.route("POST", "/chumener/flight/order/pay\\.json", FlightApi::paid);
		s.route("GET", "/chumener/flight/order/([^/]+)\\.json", FlightApi::detail);
		s.route("POST", "/chumener/flight/order/([^/]+)/cancel\\.json", FlightApi::cancel);
		s.route(null, "/payment/PaymentSystem\\.php", FlightApi::orderSubmit);
	}

	// ---- data ----

	private static synchronized void load() {
		if (!sAirports.isEmpty()) {
			return;
		}
		for (String line : StubServer.readData("flight/flights.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("A|")) {
				Airport a = new Airport();
				a.cityId = f[1]; a.code = f[2]; a.name = f[3]; a.shortName = f[4]; a.terminal = f[5];
				a.lat = Double.parseDouble(f[6]); a.lng = Double.parseDouble(f[7]); a.weekdays = f[8];
				a.index = sAirports.size();
				sAirports.add(a);
			} else if (line.startsWith("L|")) {
				Airline l = new Airline();
				l.code = f[1]; l.name = f[2]; l.shortName = f[3]; l.tel = f[4];
				sAirlines.add(l);
			} else if (line.startsWith("C|")) {
				sCabins.add(f);
			} else if (line.startsWith("D|")) {
				sDelivery.add(new String[] { f[1], f[2], f[3] });
			} else if (line.startsWith("I|")) {
				sInsurance = f;
			} else if (line.startsWith("V|")) {
				sVendorTel = f[1];
			}
		}
	}

	private static Airport airport(String cityId) {
		load();
		for (Airport a : sAirports) {
			if (a.cityId.equals(cityId)) {
				return a;
			}
		}
		return null;
	}

	private static double km(Airport a, Airport b) {
		double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat);
		double dLa = la2 - la1, dLn = Math.toRadians(b.lng - a.lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLn / 2) * Math.sin(dLn / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private static double round10(double v) {
		return Math.round(v / 10) * 10;
	}

	/**
	 * The flights from one airport to another on a date: none unless both serve that weekday; else
	 * one per airline. Economy fare 400 + 0.75/km rounded to 10, fuel 60 (110 from 800 km), flight
	 * time 30 min + 5 min per 60 km, the fourth airline stopping once (50 min) from 1500 km. The
	 * discount cabin costs 3 to 9 tenths of the economy fare, changing with the date.
	 */
	static List<Flight> flights(Airport dep, Airport arr, LocalDate date) {
		List<Flight> list = new ArrayList<Flight>();
		String weekday = String.valueOf(date.getDayOfWeek().getValue());
		if (dep == null || arr == null || dep == arr || !dep.weekdays.contains(weekday) || !arr.weekdays.contains(weekday)) {
			return list;
		}
		double km = km(dep, arr);
		double fare = round10(400 + 0.75 * km);
		int a = dep.index, b = arr.index;
		for (int i = 0; i < sAirlines.size(); i++) {
			Flight fl = new Flight();
			fl.airline = sAirlines.get(i);
			fl.code = fl.airline.code + (1101 + 20 * a + b);
			fl.id = fl.code + "-" + date.format(DAY);
			fl.flightsId = dep.cityId + "-" + arr.cityId + "-" + date.format(DAY);
			fl.dep = dep;
			fl.arr = arr;
			fl.depTime = date.atTime(7 + (a + 2 * b + 5 * i) % 14, ((a + b + i) % 4) * 15);
			boolean stop = i == 3 && km >= 1500;
			fl.stopNum = stop ? "1" : "0";
			long minutes = 30 + (long) Math.ceil(km / 60) * 5 + (stop ? 50 : 0);
			fl.arrTime = fl.depTime.plusMinutes(minutes);
			fl.fuel = km < 800 ? 60 : 110;
			int discount = 3 + (int) ((date.toEpochDay() + a + b + i) % 7);
			for (String[] c : sCabins) {
				Cabin cabin = new Cabin();
				cabin.share = Integer.parseInt(c[3]);
				cabin.seats = Integer.parseInt(c[4]);
				cabin.name = c[2];
				if (cabin.share == 0) {
					cabin.code = String.valueOf(DISCOUNT_CODES.charAt(discount - 3));
					cabin.parPrice = fare;
					cabin.discount = discount;
					cabin.ticketPrice = round10(fare * discount / 10);
				} else {
					cabin.code = c[1];
					cabin.parPrice = round10(fare * cabin.share / 100);
					cabin.discount = 10;
					cabin.ticketPrice = cabin.parPrice;
				}
				fl.cabins.add(cabin);
			}
			list.add(fl);
		}
		return list;
	}

	/** A flight by its id, checked against the route and date of flightsId. */
	private static Flight flight(String flightsId, String flightId) {
		if (flightsId == null || flightId == null) {
			return null;
		}
		String[] f = flightsId.split("-");
		if (f.length != 3) {
			return null;
		}
		try {
			LocalDate date = LocalDate.parse(f[2], DAY);
			for (Flight fl : flights(airport(f[0]), airport(f[1]), date)) {
				if (fl.id.equals(flightId)) {
					return fl;
				}
			}
		} catch (RuntimeException e) {
			// an unreadable date finds no flight
		}
		return null;
	}

	private static int seatsLeft(Flight fl, Cabin c) {
		Integer taken = sTaken.get(fl.id + "/" + c.code);
		return c.seats - (taken == null ? 0 : taken);
	}

	private static void take(Flight fl, Cabin c, int n) {
		String key = fl.id + "/" + c.code;
		Integer taken = sTaken.get(key);
		sTaken.put(key, (taken == null ? 0 : taken) + n);
	}

	// ---- replies ----

	private static void ok(StubServer.Call call, Object data) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put("message", "");
		m.put("data", data);
		call.json(JSON.writeValueAsString(m));
	}

	private static void refuse(StubServer.Call call, String message) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("message", message);
		call.json(JSON.writeValueAsString(m));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> price(Flight fl, Cabin c) {
		return map("passengerType", "ADULT", "ticketParPrice", c.parPrice, "ticketParPriceDiscount", c.discount,
				"ticketPrice", c.ticketPrice, "airportConstructionFee", CONSTRUCTION_FEE, "fuelSurcharge", fl.fuel,
				"totalPrice", c.ticketPrice + CONSTRUCTION_FEE + fl.fuel, "refund", round10(c.ticketPrice * 0.2),
				"refundPercent", 20, "stayPercent", 0);
	}

	private static Map<String, Object> json(Flight fl) {
		List<Object> cabins = new ArrayList<Object>();
		Cabin lowest = null;
		for (Cabin c : fl.cabins) {
			Map<String, Object> p = price(fl, c);
			List<Object> prices = new ArrayList<Object>();
			prices.add(p);
			cabins.add(map("code", c.code, "name", c.name, "avaiTicketNum", Math.max(0, seatsLeft(fl, c)),
					"canAutoIssue", 1, "changeRule", "起飞前2小时以外退票收取票价20%的手续费，<br/>起飞前2小时以内收取50%。改期免费一次。",
					"adultCabinPrice", p, "prices", prices));
			if (lowest == null || c.ticketPrice < lowest.ticketPrice) {
				lowest = c;
			}
		}
		return map("id", fl.id, "code", fl.code,
				"airlineCompany", map("code", fl.airline.code, "name", fl.airline.name, "shortName", fl.airline.shortName),
				"depAirport", map("code", fl.dep.code, "name", fl.dep.name, "shortName", fl.dep.shortName),
				"arrAirport", map("code", fl.arr.code, "name", fl.arr.name, "shortName", fl.arr.shortName),
				"depTerminal", fl.dep.terminal, "arrTerminal", fl.arr.terminal,
				"depDateTime", fl.depTime.format(TIME), "arrDateTime", fl.arrTime.format(TIME),
				"stopNum", fl.stopNum, "lowestAdultCabinPrice", price(fl, lowest), "cabins", cabins);
	}

	// ---- handlers ----

	private static synchronized void search(StubServer.Call call) throws Exception {
		load();
		LocalDate date;
		try {
			date = LocalDate.parse(call.p("depDate"));
		} catch (RuntimeException e) {
			refuse(call, "出发日期有误");
			return;
		}
		if (date.isBefore(LocalDate.now(ZONE))) {
			refuse(call, "出发日期不能早于今天");
			return;
		}
		Airport dep = airport(call.p("depCityCode")), arr = airport(call.p("arrCityCode"));
		if (dep == null || arr == null) {
			refuse(call, "该城市暂无航班");
			return;
		}
		List<Object> flights = new ArrayList<Object>();
		for (Flight fl : flights(dep, arr, date)) {
			flights.add(json(fl));
		}
		ok(call, map("id", dep.cityId + "-" + arr.cityId + "-" + date.format(DAY), "flights", flights));
	}

	private static void insurance(StubServer.Call call) throws Exception {
		load();
		List<Object> list = new ArrayList<Object>();
		list.add(map("code", sInsurance[1], "name", sInsurance[2], "price", Integer.parseInt(sInsurance[3]),
				"descUrl", "http://" + call.host + "/chumener/insurance/flight.html"));
		ok(call, list);
	}

	private static void insuranceText(StubServer.Call call) throws Exception {
		load();
		call.html("<html><body><h3>" + StubServer.esc(sInsurance[2]) + "</h3><p>" + StubServer.esc(sInsurance[4])
				+ "</p></body></html>");
	}

	private static void delivery(StubServer.Call call) throws Exception {
		load();
		List<Object> list = new ArrayList<Object>();
		for (String[] d : sDelivery) {
			list.add(map("code", d[0], "name", d[1], "price", d[2]));
		}
		ok(call, list);
	}

	private static synchronized void contacts(StubServer.Call call) throws Exception {
		List<Object> list = new ArrayList<Object>();
		Map<String, Passenger> mine = sContacts.get(user(call.p("userId")));
		if (mine != null) {
			for (Passenger p : mine.values()) {
				list.add(map("name", p.name, "gender", p.gender, "birthday", p.birthday,
						"certificate", map("type", p.certType, "code", p.certCode)));
			}
		}
		ok(call, list);
	}

	private static String user(String id) {
		return id == null ? "" : id;
	}

	/** Every value of a repeated form key (name[]), in order; Call.params keeps only the last. */
	private static List<String> all(StubServer.Call call, String key) throws Exception {
		List<String> values = new ArrayList<String>();
		for (String pair : call.bodyText().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals(key)) {
				values.add(URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static synchronized void book(StubServer.Call call) throws Exception {
		Flight fl = flight(call.p("flightsId"), call.p("flightId"));
		if (fl == null) {
			refuse(call, "航班不存在，请重新查询");
			return;
		}
		if (fl.depTime.isBefore(LocalDateTime.now(ZONE))) {
			refuse(call, "航班已起飞");
			return;
		}
		Cabin cabin = null;
		for (Cabin c : fl.cabins) {
			if (c.code.equals(call.p("cabinCode"))) {
				cabin = c;
			}
		}
		if (cabin == null) {
			refuse(call, "舱位不存在，请重新查询");
			return;
		}
		List<String> names = all(call, "passengerNames[]"), types = all(call, "passengerCertificateTypes[]"),
				codes = all(call, "passengerCertificateCodes[]"), birthdays = all(call, "passengerBirthdays[]"),
				genders = all(call, "passengerGenders[]"), save = all(call, "passengerNeedAddToContacts[]"),
				insured = all(call, "needInsurances[]");
		int n = names.size();
		if (n == 0 || codes.size() != n || types.size() != n) {
			refuse(call, "请填写乘机人及证件信息");
			return;
		}
		if (blank(call.p("contactName")) || blank(call.p("contactMobile"))) {
			refuse(call, "请填写联系人及联系电话");
			return;
		}
		if (seatsLeft(fl, cabin) < n) {
			refuse(call, "该舱位余票不足，请选择其他舱位或航班");
			return;
		}
		if (!blank(call.p("totalTicketPrice")) && Double.parseDouble(call.p("totalTicketPrice")) != cabin.ticketPrice * n) {
			refuse(call, "票价已变动，请重新查询");
			return;
		}
		String[] delivery = null;
		if (call.p("billDeliveryType") != null) {
			for (String[] d : sDelivery) {
				if (d[0].equals(call.p("billDeliveryType"))) {
					delivery = d;
				}
			}
			if (delivery == null || blank(call.p("billDeliveryLinkmanName")) || blank(call.p("billDeliveryAddress"))) {
				refuse(call, "请填写行程单配送信息");
				return;
			}
		}
		Order o = new Order();
		o.id = String.valueOf(sNextOrder++);
		o.code = "MF" + LocalDate.now(ZONE).format(DAY) + o.id;
		o.ordererId = call.p("ordererId");
		o.status = "11";
		o.flight = fl;
		o.cabin = cabin;
		o.created = System.currentTimeMillis();
		o.insured = !insured.isEmpty() && "Y".equals(insured.get(0));
		o.contactName = call.p("contactName");
		o.contactMobile = call.p("contactMobile");
		o.delivery = delivery;
		o.linkmanName = call.p("billDeliveryLinkmanName");
		o.linkmanMobile = call.p("billDeliveryLinkmanMobile");
		o.address = call.p("billDeliveryAddress");
		o.zipCode = call.p("billDeliveryZipCode");
		Map<String, Passenger> contacts = sContacts.get(user(o.ordererId));
		if (contacts == null) {
			contacts = new LinkedHashMap<String, Passenger>();
			sContacts.put(user(o.ordererId), contacts);
		}
		for (int i = 0; i < n; i++) {
			Passenger p = new Passenger();
			p.name = names.get(i);
			p.certType = types.get(i);
			p.certCode = codes.get(i);
			p.birthday = i < birthdays.size() ? birthdays.get(i) : null;
			p.gender = i < genders.size() ? genders.get(i) : null;
			o.passengers.add(p);
			if (i < save.size() && "Y".equals(save.get(i))) {
				contacts.put(p.certCode, p);
			}
		}
		o.total = n * (cabin.ticketPrice + CONSTRUCTION_FEE + fl.fuel) + (o.insured ? n * insurancePrice() : 0)
				+ (delivery == null ? 0 : Double.parseDouble(delivery[2]));
		take(fl, cabin, n);
		sOrders.put(o.id, o);
		ok(call, map("id", o.id, "code", o.code, "totalPayPrice", number(o.total), "payTimeLimitRemain", remaining(o)));
	}

	private static int insurancePrice() {
		return Integer.parseInt(sInsurance[3]);
	}

	private static String number(double v) {
		return v % 1 == 0 ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static int remaining(Order o) {
		long left = PAY_LIMIT_SECONDS - (System.currentTimeMillis() - o.created) / 1000;
		return (int) Math.max(0, left);
	}

	/** An unpaid order past its time limit expires once: its seats go back. */
	private static void expire(Order o) {
		if ("11".equals(o.status) && !o.expired && remaining(o) == 0) {
			o.expired = true;
			take(o.flight, o.cabin, -o.passengers.size());
		}
	}

	private static String statusName(Order o) {
		if ("11".equals(o.status)) {
			return o.expired ? "已过期" : "待支付";
		}
		return "9".equals(o.status) ? "已取消" : "已出票";
	}

	private static synchronized void orders(StubServer.Call call) throws Exception {
		String orderer = call.p("ordererId");
		int pageSize = call.p("pageSize") == null ? 10 : Integer.parseInt(call.p("pageSize"));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : sOrders.values()) {
			if (orderer != null && orderer.equals(o.ordererId)) {
				mine.add(0, o);
			}
		}
		List<Object> page = new ArrayList<Object>();
		for (Order o : mine.subList(0, Math.min(pageSize, mine.size()))) {
			expire(o);
			page.add(map("id", o.id, "code", o.code, "statusCode", o.status, "statusName", statusName(o),
					"isComplete", "5".equals(o.status), "flightCode", o.flight.code,
					"depDateTime", o.flight.depTime.format(TIME), "arrDateTime", o.flight.arrTime.format(TIME),
					"depAirportShortName", o.flight.dep.shortName, "arrAirportShortName", o.flight.arr.shortName,
					"airlineCompany", map("name", o.flight.airline.name, "shortName", o.flight.airline.shortName)));
		}
		int pages = mine.isEmpty() ? 0 : (mine.size() + pageSize - 1) / pageSize;
		ok(call, map("condition", map("ordererId", orderer), "result", map("pageContent", page, "pageSize", pageSize,
				"pageIndex", 1, "totalRowNum", mine.size(), "totalPageNum", pages)));
	}

	private static String certName(String type) {
		return "IDENTITY_CARD".equals(type) ? "身份证" : "PASSPORT".equals(type) ? "护照" : "其他";
	}

	private static synchronized void detail(StubServer.Call call) throws Exception {
		Order o = sOrders.get(call.match.group(1));
		if (o == null) {
			refuse(call, "订单不存在");
			return;
		}
		expire(o);
		Flight fl = o.flight;
		Cabin c = o.cabin;
		double insurance = o.insured ? insurancePrice() : 0;
		double unit = c.ticketPrice + CONSTRUCTION_FEE + fl.fuel + insurance;
		List<Object> items = new ArrayList<Object>();
		for (Passenger p : o.passengers) {
			items.add(map("passengerName", p.name, "passengerCertificateTypeName", certName(p.certType),
					"passengerCertificateCode", p.certCode, "birthday", p.birthday, "gender", p.gender,
					"statusName", statusName(o), "price", map("ticketParPrice", c.parPrice, "ticketPrice", c.ticketPrice,
							"airportConstructionFee", CONSTRUCTION_FEE, "fuelSurcharge", fl.fuel,
							"insurancePrice", insurance, "totalPrice", unit)));
		}
		Map<String, Object> data = map("id", o.id, "code", o.code, "statusCode", o.status, "statusName", statusName(o),
				"payTimeLimitRemain", "11".equals(o.status) ? remaining(o) : 0, "ordererId", o.ordererId,
				"flightCode", fl.code,
				"airlineCompany", map("name", fl.airline.name, "shortName", fl.airline.shortName, "serviceTel", fl.airline.tel),
				"vendor", map("serviceTel", sVendorTel),
				"depDateTime", fl.depTime.format(TIME), "arrDateTime", fl.arrTime.format(TIME),
				"depAirportShortName", fl.dep.shortName, "arrAirportShortName", fl.arr.shortName,
				"depTerminal", fl.dep.terminal, "arrTerminal", fl.arr.terminal,
				"cabinCode", c.code, "cabinName", c.name, "passengerNum", o.passengers.size(), "items", items,
				"adultUnitPrice", map("ticketParPrice", c.parPrice, "ticketParPriceDiscount", c.discount,
						"ticketPrice", c.ticketPrice, "airportConstructionFee", CONSTRUCTION_FEE, "fuelSurcharge", fl.fuel,
						"insurancePrice", insurance, "totalPrice", unit),
				"contactName", o.contactName, "contactMobile", o.contactMobile,
				"billDelivery", o.delivery == null ? null : map("deliveryTypeName", o.delivery[1],
						"deliveryPrice", o.delivery[2], "linkmanName", o.linkmanName, "linkmanMobile", o.linkmanMobile,
						"address", o.address, "zipCode", o.zipCode),
				"totalPayPrice", o.total);
		ok(call, data);
	}

	/** The order of the path, when ordererId (if sent) is its orderer; else refused. */
	private static Order own(StubServer.Call call, String id) throws Exception {
		Order o = id == null ? null : sOrders.get(id);
		if (o == null) {
			refuse(call, "订单不存在");
			return null;
		}
		if (o.ordererId != null && !o.ordererId.equals(call.p("ordererId"))) {
			refuse(call, "无权操作该订单");
			return null;
		}
		expire(o);
		if (!"11".equals(o.status) || o.expired) {
			refuse(call, "订单" + statusName(o) + "，不能操作");
			return null;
		}
		return o;
	}

	private static synchronized void cancel(StubServer.Call call) throws Exception {
		Order o = own(call, call.match.group(1));
		if (o != null) {
			o.status = "9";
			take(o.flight, o.cabin, -o.passengers.size());
			ok(call, null);
		}
	}

	/**
	 * The payment system's order_submit for the flight app (app_id 8, order_id the order code):
	 * the order must wait for payment and the price be its total. Answers the trade for the
	 * channel's SDK (1 UmPay, 2 UnionPay, 3 Alipay); the order stays waiting until paid.json.
	 */
	private static synchronized void orderSubmit(StubServer.Call call) throws Exception {
		if (!"8".equals(call.p("app_id"))) {
			call.send(404, "text/plain", "unknown payment request".getBytes("UTF-8"));
			return;
		}
		if ("get_alipay_token".equals(call.p("type"))) {
			alipayToken(call);
			return;
		}
		Order o = null;
		for (Order each : sOrders.values()) {
			if (each.code.equals(call.p("order_id"))) {
				o = each;
			}
		}
		if (o != null) {
			expire(o);
		}
		String channel = call.p("payment_channel");
		if (o == null || !"11".equals(o.status) || o.expired) {
			call.xml("<data code=\"1\"><message>该订单不能支付</message></data>");
		} else if (call.p("price") == null || Double.parseDouble(call.p("price")) != o.total) {
			call.xml("<data code=\"2\"><message>支付金额有误</message></data>");
		} else if (!"1".equals(channel) && !"2".equals(channel) && !"3".equals(channel)) {
			call.xml("<data code=\"3\"><message>不支持的支付方式</message></data>");
		} else {
			String tradeNo = "T" + o.code;
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\"><merchantOrderId>"
					+ tradeNo + "</merchantOrderId><merchantOrderAmt>" + Math.round(o.total * 100) + "</merchantOrderAmt></upomp>";
			String alipay = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + o.flight.code + "\"&total_fee=\"" + number(o.total) + "\"";
			call.xml("<data code=\"0\"><arguments paymentChannel=\"" + channel + "\"><tradeNo>" + tradeNo
					+ "</tradeNo><token>" + o.id + tradeNo.hashCode() + "</token><alipayContent>" + StubServer.esc(alipay)
					+ "</alipayContent><xml>" + StubServer.esc(xml) + "</xml></arguments></data>");
		}
	}

	/**
	 * get_alipay_token: an authorisation code (alipay_auth_token) or the last refresh token gets a
	 * new access token and refresh token; refresh tokens are good once.
	 */
	private static void alipayToken(StubServer.Call call) throws Exception {
		String auth = call.p("alipay_auth_token"), refresh = call.p("alipay_refresh_token");
		if (blank(auth) && (blank(refresh) || !sRefreshTokens.remove(refresh))) {
			call.xml("<data code=\"1\"><message>支付宝授权已失效，请重新授权</message></data>");
			return;
		}
		String next = "R" + (sNextToken++);
		sRefreshTokens.add(next);
		call.xml("<data code=\"0\"><alipay_access_token>A" + Integer.toHexString(next.hashCode())
				+ "</alipay_access_token><alipay_refresh_token>" + next + "</alipay_refresh_token></data>");
	}

	private static synchronized void paid(StubServer.Call call) throws Exception {
		Order o = own(call, call.p("orderId"));
		if (o != null) {
			o.status = "5";
			ok(call, null);
		}
	}
}

package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the hotel XML API (/matrix/hf/shopfront/..., regions of a city).
 * The hotels, rooms, rate plans, images and reviews come from data/hotel/hotels.txt, hot
 * places from data/hotel/regions.txt; rooms taken by orders (HotelOrderApi) are kept in memory
 * per room and night.
 */
final class HotelApi {

	/** Version of the hotel lists; the app caches a city's list until it changes. */
	static final String VERSION = "20130601";

	static final class Hotel {
		String id, cityId, type, recommend, star, lat, lng, sourceId, tel, name, address, directions, desc;
		int basePrice;
		final List<Room> rooms = new ArrayList<Room>();
		final List<String[]> images = new ArrayList<String[]>();
		final List<String[]> reviews = new ArrayList<String[]>();
	}

	static final class Room {
		Hotel hotel;
		String id, name, service, sellUnit, adult, child, desc;
		int stock;
		double factor;
		final List<Plan> plans = new ArrayList<Plan>();
	}

	static final class Plan {
		Room room;
		String rateId, rateName, paymentId, guestType;
		String[] channels;
		int delta, refund;
		boolean sale;
	}

	private static final Map<String, Hotel> sHotels = new LinkedHashMap<String, Hotel>();
	private static final Map<String, Room> sRooms = new HashMap<String, Room>();
	/** Rooms taken per room id and night. */
	private static final Map<String, Map<LocalDate, Integer>> sTaken = new HashMap<String, Map<LocalDate, Integer>>();
	private static final List<String[]> sRegions = new ArrayList<String[]>();

	private HotelApi() {
	}

	// ---- data, also used by HotelOrderApi ----

	private static synchronized void load() {
		if (!sHotels.isEmpty()) {
			return;
		}
		List<String[]> anyRooms = new ArrayList<String[]>(), anyPlans = new ArrayList<String[]>(),
				anyImages = new ArrayList<String[]>(), plans = new ArrayList<String[]>();
		for (String line : StubServer.readData("hotel/hotels.txt").split("\n")) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("H|")) {
				Hotel h = new Hotel();
				h.id = f[1]; h.cityId = f[2]; h.type = f[3]; h.recommend = f[4]; h.star = f[5];
				h.lat = f[6]; h.lng = f[7]; h.sourceId = f[8]; h.tel = f[9];
				h.basePrice = Integer.parseInt(f[10]);
				h.name = f[11]; h.address = f[12]; h.directions = f[13]; h.desc = f[14];
				sHotels.put(h.id, h);
			} else if (line.startsWith("R|")) {
				if ("*".equals(f[1])) {
					anyRooms.add(f);
				} else {
					addRoom(sHotels.get(f[1]), f);
				}
			} else if (line.startsWith("P|")) {
				(("*".equals(f[1])) ? anyPlans : plans).add(f);
			} else if (line.startsWith("I|")) {
				if ("*".equals(f[1])) {
					anyImages.add(f);
				} else {
					sHotels.get(f[1]).images.add(new String[] { f[2], f[3] });
				}
			} else if (line.startsWith("C|")) {
				sHotels.get(f[1]).reviews.add(f);
			}
		}
		for (Hotel h : sHotels.values()) {
			boolean own = !h.rooms.isEmpty();
			if (!own) {
				for (String[] f : anyRooms) {
					addRoom(h, f);
				}
			}
			for (String[] f : anyPlans) {
				if (!own) {
					addPlan(h, f);
				}
			}
			for (String[] f : plans) {
				if (f[1].equals(h.id)) {
					addPlan(h, f);
				}
			}
			if (h.images.isEmpty()) {
				for (String[] f : anyImages) {
					h.images.add(new String[] { f[2], f[3] });
				}
			}
		}
		for (String line : StubServer.readData("hotel/regions.txt").split("\n")) {
			if (line.startsWith("G|") || line.startsWith("L|")) {
				sRegions.add(line.split("\\|", -1));
			}
		}
	}

	private static void addRoom(Hotel h, String[] f) {
		Room r = new Room();
		r.hotel = h; r.id = h.id + "-" + f[2]; r.name = f[3]; r.service = f[4]; r.sellUnit = f[5];
		r.adult = f[6]; r.child = f[7]; r.stock = Integer.parseInt(f[8]); r.desc = f[9];
		r.factor = Double.parseDouble(f[10]);
		h.rooms.add(r);
		sRooms.put(r.id, r);
	}

	private static void addPlan(Hotel h, String[] f) {
		Room r = sRooms.get(h.id + "-" + f[2]);
		Plan p = new Plan();
		p.room = r; p.rateId = f[3]; p.rateName = f[4]; p.delta = Integer.parseInt(f[5]);
		p.paymentId = f[6]; p.channels = f[7].isEmpty() ? new String[0] : f[7].split(",");
		p.refund = Integer.parseInt(f[8]); p.sale = "Y".equals(f[9]); p.guestType = f[10];
		r.plans.add(p);
	}

	static Hotel hotel(String id) {
		load();
		return id == null ? null : sHotels.get(id);
	}

	static List<Hotel> hotels(String cityId) {
		load();
		List<Hotel> list = new ArrayList<Hotel>();
		for (Hotel h : sHotels.values()) {
			if (h.cityId.equals(cityId)) {
				list.add(h);
			}
		}
		return list;
	}

	static Room room(String hotelId, String roomId) {
		load();
		Room r = roomId == null ? null : sRooms.get(roomId);
		return r != null && r.hotel.id.equals(hotelId) ? r : null;
	}

	static Plan plan(String hotelId, String roomId, String rateId) {
		Room r = room(hotelId, roomId);
		if (r != null) {
			for (Plan p : r.plans) {
				if (p.rateId.equals(rateId)) {
					return p;
				}
			}
		}
		return null;
	}

	/** Price of one room for the night starting on date; Friday and Saturday nights cost 10% more. */
	static int price(Plan p, LocalDate night) {
		int price = (int) Math.round(p.room.hotel.basePrice * p.room.factor / 10) * 10 + p.delta;
		DayOfWeek d = night.getDayOfWeek();
		if (d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY) {
			price = (int) Math.round(price * 1.1 / 10) * 10;
		}
		return price;
	}

	/** Price of one room for all nights from check-in to check-out. */
	static int total(Plan p, LocalDate from, LocalDate to) {
		int sum = 0;
		for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
			sum += price(p, d);
		}
		return sum;
	}

	/** Rooms of this room type still free for the night starting on date. */
	static synchronized int available(String roomId, LocalDate night) {
		load();
		Room r = sRooms.get(roomId);
		if (r == null) {
			return 0;
		}
		Map<LocalDate, Integer> taken = sTaken.get(roomId);
		Integer n = taken == null ? null : taken.get(night);
		return r.stock - (n == null ? 0 : n);
	}

	/** Fewest rooms free over the nights from check-in to check-out. */
	static synchronized int available(String roomId, LocalDate from, LocalDate to) {
		int min = Integer.MAX_VALUE;
		for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
			min = Math.min(min, available(roomId, d));
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	/** Takes n rooms for every night from check-in to check-out; false (nothing taken) when short. */
	static synchronized boolean take(String roomId, LocalDate from, LocalDate to, int n) {
		if (n <= 0 || !from.isBefore(to) || available(roomId, from, to) < n) {
			return false;
		}
		Map<LocalDate, Integer> taken = sTaken.computeIfAbsent(roomId, k -> new HashMap<LocalDate, Integer>());
		for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
			taken.merge(d, n, Integer::sum);
		}
		return true;
	}

	/** Gives back n rooms taken by take(). */
	static synchronized void giveBack(String roomId, LocalDate from, LocalDate to, int n) {
		Map<LocalDate, Integer> taken = sTaken.get(roomId);
		if (taken != null) {
			for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
				taken.computeIfPresent(d, (k, v) -> v - n > 0 ? v - n : null);
			}
		}
	}

	// ---- routes ----

	static void register(StubServer s) {
		s.route(null, "/matrix/hf/shopfront/version.xml", c -> c.xml("<data code=\"0\"><version>" + VERSION + "</version></data>"));
		s.route(null, "/matrix/hf/shopfront/list.xml", HotelApi::list);
		s.route(null, "/matrix/hf/shopfront/extra/list.xml", HotelApi::extraList);
		s.route(null, "/matrix/hf/shopfront/detail.xml", HotelApi::detail);
		s.route(null, "/matrix/hf/shopfront/price.xml", HotelApi::prices);
		s.route(null, "/matrix/hf/shopfront/review/list.xml", HotelApi::reviews);
	}

	static String error(String message) {
		return "<data code=\"1\"><message>" + StubServer.esc(message) + "</message></data>";
	}

	/** Check-in and check-out of a call, or null when missing or not in order. */
	static LocalDate[] dates(StubServer.Call c) {
		try {
			LocalDate from = LocalDate.parse(c.p("date_checkin")), to = LocalDate.parse(c.p("date_checkout"));
			return from.isBefore(to) ? new LocalDate[] { from, to } : null;
		} catch (Exception e) {
			return null;
		}
	}

	static String url(String file) {
		return "http://matrix.example/hotel/" + file;
	}

	/** Every hotel of a city with its lowest plain price; the app caches it per version. */
	private static void list(StubServer.Call c) throws Exception {
		String city = c.p("location_id");
		List<Hotel> hotels = hotels(city);
		StringBuilder b = new StringBuilder("<data code=\"0\"><shopfronts count=\"").append(hotels.size())
				.append("\" version=\"").append(VERSION).append("\" cityId=\"").append(StubServer.esc(city)).append("\">");
		for (Hotel h : hotels) {
			int min = Integer.MAX_VALUE;
			for (Room r : h.rooms) {
				for (Plan p : r.plans) {
					min = Math.min(min, price(p, LocalDate.of(2013, 6, 3)));
				}
			}
			b.append("<shopfront id=\"").append(h.id).append("\" recommend=\"").append(h.recommend)
					.append("\" type=\"").append(h.type).append("\"><name>").append(StubServer.esc(h.name))
					.append("</name><address>").append(StubServer.esc(h.address)).append("</address><logo>")
					.append(url(h.images.get(0)[1])).append("</logo><lat>").append(h.lat).append("</lat><lng>")
					.append(h.lng).append("</lng><price>").append(min).append("</price><star>").append(h.star)
					.append("</star></shopfront>");
		}
		c.xml(b.append("</shopfronts></data>").toString());
	}

	/**
	 * Prices and rooms for the dates asked: the lowest nightly price among the plans with rooms
	 * left for every night, roomAvai N when none is left, lastMinute Y for a sale tonight.
	 */
	private static void extraList(StubServer.Call c) throws Exception {
		LocalDate[] d = dates(c);
		if (d == null) {
			c.xml(error("入住日期有误"));
			return;
		}
		StringBuilder b = new StringBuilder("<data code=\"0\"><shopfronts>");
		for (Hotel h : hotels(c.p("location_id"))) {
			int min = Integer.MAX_VALUE;
			boolean sale = false;
			for (Room r : h.rooms) {
				if (available(r.id, d[0], d[1]) > 0) {
					for (Plan p : r.plans) {
						min = Math.min(min, total(p, d[0], d[1]) / (int) (d[1].toEpochDay() - d[0].toEpochDay()));
						sale |= p.sale;
					}
				}
			}
			boolean lastMinute = sale && d[0].equals(LocalDate.now());
			b.append("<shopfront id=\"").append(h.id).append("\" lastMinute=\"").append(lastMinute ? "Y" : "N")
					.append("\">");
			if (min != Integer.MAX_VALUE) {
				b.append("<price>").append(min).append("</price>");
			}
			b.append("<roomAvai>").append(min == Integer.MAX_VALUE ? "N" : "Y").append("</roomAvai></shopfront>");
		}
		c.xml(b.append("</shopfronts></data>").toString());
	}

	private static void detail(StubServer.Call c) throws Exception {
		Hotel h = hotel(c.p("shopfront_id"));
		if (h == null) {
			c.xml(error("酒店不存在"));
			return;
		}
		StringBuilder b = new StringBuilder("<data code=\"0\"><shopfront id=\"").append(h.id).append("\" recommend=\"")
				.append(h.recommend).append("\" type=\"").append(h.type).append("\"><name>").append(StubServer.esc(h.name))
				.append("</name><address>").append(StubServer.esc(h.address)).append("</address><logo>")
				.append(url(h.images.get(0)[1])).append("</logo><lat>").append(h.lat).append("</lat><lng>").append(h.lng)
				.append("</lng><starRating>").append(h.star).append("</starRating><directions>")
				.append(StubServer.esc(h.directions)).append("</directions><desc>").append(StubServer.esc(h.desc))
				.append("</desc><images>");
		for (String[] i : h.images) {
			b.append("<image title=\"").append(StubServer.esc(i[0])).append("\"><url>").append(url(i[1])).append("</url></image>");
		}
		c.xml(b.append("</images></shopfront></data>").toString());
	}

	/** Every rate plan of the hotel for the dates: nightly and total price, rooms left, payment. */
	private static void prices(StubServer.Call c) throws Exception {
		Hotel h = hotel(c.p("shopfront_id"));
		LocalDate[] d = dates(c);
		if (h == null || d == null) {
			c.xml(error(h == null ? "酒店不存在" : "入住日期有误"));
			return;
		}
		int nights = (int) (d[1].toEpochDay() - d[0].toEpochDay());
		StringBuilder b = new StringBuilder("<data code=\"0\"><sourcePricePlans><sourcePricePlan sourceId=\"")
				.append(h.sourceId).append("\" hotelId=\"").append(h.id).append("\" tel=\"").append(h.tel)
				.append("\"><pricePlans>");
		for (Room r : h.rooms) {
			int left = available(r.id, d[0], d[1]);
			for (Plan p : r.plans) {
				String tag = p.sale ? "lplan" : "pricePlan";
				int total = total(p, d[0], d[1]);
				b.append('<').append(tag).append("><room id=\"").append(r.id).append("\"><name>").append(StubServer.esc(r.name))
						.append("</name><service>").append(StubServer.esc(r.service)).append("</service><sellUnit>")
						.append(r.sellUnit).append("</sellUnit><adult>").append(r.adult).append("</adult><child>")
						.append(r.child).append("</child><avaiCount>").append(Math.max(0, left))
						.append("</avaiCount><desc>").append(StubServer.esc(r.desc)).append("</desc></room><rate id=\"")
						.append(p.rateId).append("\"><name>").append(StubServer.esc(p.rateName)).append("</name></rate><guestType>")
						.append(StubServer.esc(p.guestType)).append("</guestType><payments><payment id=\"").append(p.paymentId)
						.append("\" name=\"").append(PAYMENT_NAMES[Integer.parseInt(p.paymentId)]).append("\">");
				for (String ch : p.channels) {
					b.append("<channel id=\"").append(ch).append("\"/>");
				}
				b.append("</payment></payments><price>").append(total / nights).append("</price><totalPrice>").append(total)
						.append("</totalPrice><currencySymbol>¥</currencySymbol><refund>").append(p.refund)
						.append("</refund><roomAvai>").append(left > 0 ? "0" : "1").append("</roomAvai><guarantee>")
						.append("1".equals(p.paymentId) ? "此房型需信用卡担保，未入住将扣除首晚房费" : "").append("</guarantee></")
						.append(tag).append('>');
			}
		}
		c.xml(b.append("</pricePlans></sourcePricePlan></sourcePricePlans></data>").toString());
	}

	static final String[] PAYMENT_NAMES = { "到店付款", "信用卡担保", "预付" };

	private static void reviews(StubServer.Call c) throws Exception {
		Hotel h = hotel(c.p("hotel_id"));
		if (h == null) {
			c.xml(error("酒店不存在"));
			return;
		}
		StringBuilder b = new StringBuilder("<data code=\"0\"><reviews>");
		for (String[] f : h.reviews) {
			b.append("<review><userName>").append(StubServer.esc(f[2])).append("</userName><userId>").append(f[3])
					.append("</userId><entryDatetime>").append(f[4]).append("</entryDatetime><contents>");
			for (int t = 0; t < 3; t++) {
				if (!f[5 + t].isEmpty()) {
					b.append("<content type=\"").append(t).append("\">").append(StubServer.esc(f[5 + t])).append("</content>");
				}
			}
			b.append("</contents></review>");
		}
		c.xml(b.append("</reviews></data>").toString());
	}

	/** Hot places of a city (parent_id): flat groups, a sub-group after its parent. */
	static void regions(StubServer.Call c) throws Exception {
		load();
		String city = c.p("parent_id");
		StringBuilder b = new StringBuilder("<data code=\"0\"><locationGroups version=\"").append(VERSION).append("\">");
		for (String[] g : sRegions) {
			if (!"G".equals(g[0]) || !g[1].equals(city)) {
				continue;
			}
			b.append("<locationGroup id=\"").append(g[2]).append("\" name=\"").append(StubServer.esc(g[3])).append('"');
			if (!g[4].isEmpty()) {
				b.append(" parentId=\"").append(g[4]).append('"');
			}
			b.append('>');
			for (String[] l : sRegions) {
				if ("L".equals(l[0]) && l[1].equals(g[2])) {
					b.append("<location id=\"").append(l[2]).append("\"><name>").append(StubServer.esc(l[3]))
							.append("</name><namePinyin>").append(l[4]).append("</namePinyin><lat>").append(l[5])
							.append("</lat><lng>").append(l[6]).append("</lng><type>").append(l[7]).append("</type></location>");
				}
			}
			b.append("</locationGroup>");
		}
		c.xml(b.append("</locationGroups></data>").toString());
	}
}

package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server part: the hotel order and payment XML API (/matrix/order/..., /matrix/payment/...,
 * guarantee banks). Orders live in memory, belong to the user who made them and use up the rooms of
 * HotelApi; data/hotelorder/orders.txt puts a few older orders on the books, payment.txt holds the
 * banks, the sources that take guarantees by phone and the payment channels. Also the payment
 * system's notices of paid trades (http://apps.paysystem.example/payment/notify.php), which the
 * payment SDKs' servers post to.
 */
public final class HotelOrderApi {

	static final class Order {
		String id, no, uid, guestName, mobile, email, status, paymentCode, channel = "", bankId, certType, tradeNo = "",
				token = "";
		HotelApi.Plan plan;
		LocalDate ordered, checkIn, checkOut;
		int rooms, total, refund, prepay;
	}

	/** Where the payment SDKs tell of a paid trade (Alipay's notify_url, UnionPay's backEndUrl, UmPay's own). */
	private static final String NOTIFY_URL = "http://apps.paysystem.example/payment/notify.php";

	/** Rooms are held without a card guarantee until this hour of the arrival day. */
	private static final LocalTime HOLD_UNTIL = LocalTime.of(18, 0);

	private static final List<Order> sOrders = new ArrayList<Order>();
	private static final List<String[]> sBanks = new ArrayList<String[]>();
	private static final List<String[]> sChannels = new ArrayList<String[]>();
	private static String sPhoneGuarantee = "";
	private static int sSeq = 700000;

	private HotelOrderApi() {
	}

	static void register(StubServer s) {
		s.route(null, "/matrix/order/reward/detail.xml", HotelOrderApi::rewards);
		s.route(null, "/matrix/order/create.xml", HotelOrderApi::create);
		s.route(null, "/matrix/hf/guarantee/list.xml", HotelOrderApi::banks);
		s.route(null, "/matrix/order/list.xml", HotelOrderApi::list);
		s.route(null, "/matrix/order/cancel.xml", HotelOrderApi::cancel);
		s.route(null, "/matrix/payment/channel/list.xml", HotelOrderApi::channels);
		s.route(null, "/matrix/payment/create.xml", HotelOrderApi::pay);
		s.route("POST", "/payment/notify\\.php", HotelOrderApi::paid);
	}

	/** An order as the server keeps it (bank, ID type, status...), or null: for tests. */
	public static synchronized Map<String, String> order(String no) {
		load();
		for (Order o : sOrders) {
			if (o.no.equals(no)) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("status", o.status);
				m.put("rooms", Integer.toString(o.rooms));
				m.put("total", Integer.toString(o.total));
				m.put("payment", o.paymentCode);
				m.put("channel", o.channel);
				m.put("bank_id", o.bankId);
				m.put("certificate_type", o.certType);
				m.put("trade_no", o.tradeNo);
				return m;
			}
		}
		return null;
	}

	private static synchronized void load() {
		if (!sChannels.isEmpty()) {
			return;
		}
		for (String line : StubServer.readData("hotelorder/payment.txt").split("\n")) {
			if (line.startsWith("B|")) {
				sBanks.add(line.split("\\|"));
			} else if (line.startsWith("C|")) {
				sChannels.add(line.split("\\|"));
			} else if (line.startsWith("T|")) {
				sPhoneGuarantee = "," + line.substring(2).trim() + ",";
			}
		}
		LocalDate today = LocalDate.now();
		for (String line : StubServer.readData("hotelorder/orders.txt").split("\n")) {
			String[] f = line.split("\\|");
			if (line.startsWith("O|")) {
				Order o = newOrder(f[1], HotelApi.plan(f[2], f[2] + "-" + f[3], f[4]), today.plusDays(Integer.parseInt(f[5])),
						Integer.parseInt(f[6]), Integer.parseInt(f[7]));
				o.status = f[8];
				o.ordered = today.plusDays(Integer.parseInt(f[9]));
				o.guestName = f[10];
				o.mobile = f[11];
				o.paymentCode = o.plan.paymentId;
				if ("NWP".contains(o.status)) {
					HotelApi.take(o.plan.room.id, o.checkIn, o.checkOut, o.rooms);
				}
			}
		}
	}

	private static Order newOrder(String uid, HotelApi.Plan plan, LocalDate checkIn, int nights, int rooms) {
		Order o = new Order();
		o.id = Integer.toString(++sSeq);
		o.uid = uid;
		o.plan = plan;
		o.checkIn = checkIn;
		o.checkOut = checkIn.plusDays(nights);
		o.rooms = rooms;
		o.ordered = LocalDate.now();
		o.no = "HF" + o.ordered.toString().replace("-", "") + o.id;
		o.total = HotelApi.total(plan, o.checkIn, o.checkOut) / nights * nights * rooms;
		o.refund = plan.refund * nights * rooms;
		sOrders.add(o);
		return o;
	}

	private static String error(String code, String message) {
		return "<data code=\"" + code + "\"><message>" + StubServer.esc(message) + "</message></data>";
	}

	/** Refund table for 1 to 5 rooms: refund per room-night of the rate plan x nights x rooms. */
	private static void rewards(StubServer.Call c) throws Exception {
		HotelApi.Plan p = HotelApi.plan(c.p("hotel_id"), c.p("room_id"), c.p("rate_id"));
		LocalDate[] d = HotelApi.dates(c);
		if (p == null || d == null) {
			c.xml(error("1", p == null ? "房型不存在" : "入住日期有误"));
			return;
		}
		long nights = d[1].toEpochDay() - d[0].toEpochDay();
		StringBuilder b = new StringBuilder("<data code=\"0\"><rewards>");
		for (int n = 1; n <= 5; n++) {
			b.append("<reward numRoom=\"").append(n).append("\" total=\"").append(p.refund * nights * n).append("\"/>");
		}
		c.xml(b.append("</rewards></data>").toString());
	}

	/** Banks that take a card guarantee for the source: rows of payment.txt. */
	private static List<String[]> banks(String sourceId) {
		List<String[]> banks = new ArrayList<String[]>();
		for (String[] b : sBanks) {
			if (("," + b[1] + ",").contains("," + sourceId + ",")) {
				banks.add(b);
			}
		}
		return banks;
	}

	private static void banks(StubServer.Call c) throws Exception {
		load();
		StringBuilder b = new StringBuilder("<data code=\"0\"><banks>");
		for (String[] bank : banks(c.p("source_id"))) {
			b.append("<bank id=\"").append(bank[2]).append("\"><name>").append(StubServer.esc(bank[3])).append("</name></bank>");
		}
		c.xml(b.append("</banks></data>").toString());
	}

	/** Latest arrival as a time of day (the last hh:mm in the text); after midnight counts as late. */
	private static boolean lateArrival(String latest) {
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(latest == null ? "" : latest);
		LocalTime t = null;
		while (m.find()) {
			t = LocalTime.of(Integer.parseInt(m.group(1)) % 24, Integer.parseInt(m.group(2)));
		}
		return t != null && (t.isAfter(HOLD_UNTIL) || t.isBefore(LocalTime.NOON));
	}

	/**
	 * Books rooms: the plan must exist with rooms left for every night and the total must be the
	 * nightly price x rooms x nights. Pay at hotel is confirmed at once (N) unless the guest comes
	 * after 18:00: then a card guarantee is asked for (1001), or, for a source that takes that
	 * guarantee by phone, the order waits for it (W, channel 102). A card guarantee confirms (N); a
	 * prepaid order waits for payment (W).
	 */
	private static synchronized void create(StubServer.Call c) throws Exception {
		load();
		String uid = c.p("user_id");
		HotelApi.Plan p = HotelApi.plan(c.p("hotel_id"), c.p("room_id"), c.p("rate_id"));
		LocalDate[] d = HotelApi.dates(c);
		int rooms;
		try {
			rooms = Integer.parseInt(c.p("room_num"));
		} catch (Exception e) {
			rooms = 0;
		}
		if (uid == null || uid.isEmpty()) {
			c.xml(error("1", "请先登录"));
			return;
		}
		if (p == null || !p.room.hotel.sourceId.equals(c.p("source_id"))) {
			c.xml(error("1", "房型不存在"));
			return;
		}
		if (d == null || d[0].isBefore(LocalDate.now()) || rooms <= 0) {
			c.xml(error("1", "入住日期或房间数有误"));
			return;
		}
		int nights = (int) (d[1].toEpochDay() - d[0].toEpochDay());
		String nightly = Integer.toString(HotelApi.total(p, d[0], d[1]) / nights);
		if (!nightly.equals(c.p("room_price"))
				|| !Integer.toString(Integer.parseInt(nightly) * nights * rooms).equals(c.p("total_price"))) {
			c.xml(error("2", "房价已变更，请重新查询"));
			return;
		}
		if (HotelApi.available(p.room.id, d[0], d[1]) < rooms) {
			c.xml(error("3", "所选日期房间已满"));
			return;
		}
		List<String[]> banks = banks(p.room.hotel.sourceId);
		boolean card = c.p("credit_card") != null;
		String payment = p.paymentId, channel = "";
		if (card) {
			String bad = cardError(c, banks);
			if (bad != null) {
				c.xml(error("4", bad));
				return;
			}
			payment = "1";
			channel = "0";
		} else if ("1".equals(payment) || "0".equals(payment) && lateArrival(c.p("arrival_latest_time"))) {
			if (!sPhoneGuarantee.contains("," + p.room.hotel.sourceId + ",")) {
				c.xml("<data code=\"1001\"><message>" + StubServer.esc("该房型需要信用卡担保") + "</message><payment code=\"1\"/>"
						+ "<paymentChannel code=\"0\"/><tel>" + p.room.hotel.tel + "</tel></data>");
				return;
			}
			payment = "1";
			channel = "102";
		}
		HotelApi.take(p.room.id, d[0], d[1], rooms);
		Order o = newOrder(uid, p, d[0], nights, rooms);
		o.guestName = c.p("guest_name");
		o.mobile = c.p("guest_mobile");
		o.email = c.p("guest_email");
		o.paymentCode = payment;
		o.channel = channel;
		o.bankId = c.p("bank_id");
		o.certType = c.p("certificate_type");
		o.status = "2".equals(payment) || "102".equals(channel) ? "W" : "N";
		o.prepay = "2".equals(payment) ? o.total : 0;
		c.xml("<data code=\"0\"><order id=\"" + o.id + "\" no=\"" + o.no + "\" hotelId=\"" + p.room.hotel.id + "\"><totalPrice>"
				+ o.total + "</totalPrice><checkIn>" + o.checkIn + "</checkIn><checkOut>" + o.checkOut + "</checkOut><refund>"
				+ o.refund + "</refund><tel>" + StubServer.esc(o.mobile) + "</tel><payment code=\"" + payment
				+ "\"/><paymentChannel code=\"" + channel + "\"/><arguments><prepayTel>" + p.room.hotel.tel
				+ "</prepayTel><prepayPrice>" + o.prepay + "</prepayPrice></arguments></order></data>");
	}

	/** What is wrong with the card guarantee of a create call, or null. */
	private static String cardError(StubServer.Call c, List<String[]> banks) {
		boolean bank = false;
		for (String[] b : banks) {
			bank |= b[2].equals(c.p("bank_id"));
		}
		if (!bank) {
			return "该银行不支持担保";
		}
		if (empty(c.p("card_holder")) || empty(c.p("credit_card")) || empty(c.p("certificate_number"))) {
			return "担保信息不完整";
		}
		if (c.p("certificate_type") == null || !c.p("certificate_type").matches("\\d")) {
			return "请选择证件类型";
		}
		if (c.p("verify_code") == null || !c.p("verify_code").matches("\\d{3}")) {
			return "卡背面验证码有误";
		}
		try {
			LocalDate expire = LocalDate.of(Integer.parseInt(c.p("expire_year")), Integer.parseInt(c.p("expire_month")), 1);
			if (expire.plusMonths(1).isBefore(LocalDate.now().plusDays(1))) {
				return "信用卡已过期";
			}
		} catch (Exception e) {
			return "信用卡有效期有误";
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The user's orders placed between order_date_from and order_date_to, of the statuses asked. */
	private static synchronized void list(StubServer.Call c) throws Exception {
		load();
		String uid = c.p("user_id");
		LocalDate from, to;
		try {
			from = LocalDate.parse(c.p("order_date_from"));
			to = LocalDate.parse(c.p("order_date_to"));
		} catch (Exception e) {
			from = LocalDate.MIN;
			to = LocalDate.MAX;
		}
		String statuses = c.p("status");
		StringBuilder b = new StringBuilder("<data code=\"0\"><orders>");
		for (Order o : sOrders) {
			if (!o.uid.equals(uid) || o.ordered.isBefore(from) || o.ordered.isAfter(to)
					|| statuses != null && !("," + statuses + ",").contains("," + o.status + ",")) {
				continue;
			}
			HotelApi.Plan p = o.plan;
			b.append("<order id=\"").append(o.id).append("\" no=\"").append(o.no).append("\" sourceId=\"")
					.append(p.room.hotel.sourceId).append("\"><hotel id=\"").append(p.room.hotel.id).append("\"><name>")
					.append(StubServer.esc(p.room.hotel.name)).append("</name></hotel><locationId>").append(p.room.hotel.cityId)
					.append("</locationId><checkIn>").append(o.checkIn).append("</checkIn><checkOut>").append(o.checkOut)
					.append("</checkOut><rooms>").append(o.rooms).append("</rooms><room code=\"").append(p.room.id).append("\"><name>")
					.append(StubServer.esc(p.room.name)).append("</name></room><rate code=\"").append(p.rateId).append("\"><name>")
					.append(StubServer.esc(p.rateName)).append("</name></rate><payment code=\"").append(o.paymentCode)
					.append("\" name=\"").append(HotelApi.PAYMENT_NAMES[Integer.parseInt(o.paymentCode)])
					.append("\"/><paymentChannel code=\"").append(o.channel).append("\"/><totalPrice>").append(o.total)
					.append("</totalPrice><prepayPrice>").append(o.prepay).append("</prepayPrice><reward>").append(o.refund)
					.append("</reward><guestName>").append(StubServer.esc(o.guestName)).append("</guestName><guestMobile>")
					.append(StubServer.esc(o.mobile)).append("</guestMobile><guestEmail>").append(StubServer.esc(o.email))
					.append("</guestEmail><status>").append(o.status).append("</status><arguments><token>").append(o.token)
					.append("</token><tradeNo>").append(o.tradeNo).append("</tradeNo></arguments></order>");
		}
		c.xml(b.append("</orders></data>").toString());
	}

	/** Cancels an order of the user still processing, confirmed or waiting, before check-in; rooms go back. */
	private static synchronized void cancel(StubServer.Call c) throws Exception {
		load();
		for (Order o : sOrders) {
			if (o.no.equals(c.p("order_no")) && o.uid.equals(c.p("user_id"))) {
				if (!"PNW".contains(o.status) || o.checkIn.isBefore(LocalDate.now())) {
					c.xml(error("1", "该订单不能取消"));
					return;
				}
				o.status = "C";
				HotelApi.giveBack(o.plan.room.id, o.checkIn, o.checkOut, o.rooms);
				c.xml("<data code=\"0\"></data>");
				return;
			}
		}
		c.xml(error("1", "订单不存在"));
	}

	private static void channels(StubServer.Call c) throws Exception {
		load();
		StringBuilder b = new StringBuilder("<data code=\"0\"><channels>");
		for (String[] ch : sChannels) {
			b.append("<channel id=\"").append(ch[1]).append("\" priority=\"").append(ch[2]).append("\"><name>")
					.append(StubServer.esc(ch[3])).append("</name></channel>");
		}
		c.xml(b.append("</channels></data>").toString());
	}

	/**
	 * Starts paying an order waiting for payment: the price must be its prepay price and the channel
	 * one of its rate plan's. Answers the trade for the channel's SDK; the order stays waiting until
	 * the notice of the paid trade (paid).
	 */
	private static synchronized void pay(StubServer.Call c) throws Exception {
		load();
		String channel = c.p("payment_channel_id");
		for (Order o : sOrders) {
			if (o.id.equals(c.p("order_id"))) {
				if (!"W".equals(o.status) || o.prepay == 0 || !Arrays.asList(o.plan.channels).contains(channel)) {
					c.xml(error("1", "该订单不能支付"));
				} else if (!Integer.toString(o.prepay).equals(c.p("price"))) {
					c.xml(error("2", "支付金额有误"));
				} else {
					o.tradeNo = "T" + o.no + (++sSeq);
					o.token = UUID.randomUUID().toString().replace("-", "");
					String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\"><merchantOrderId>"
							+ o.tradeNo + "</merchantOrderId><merchantOrderAmt>" + o.prepay * 100
							+ "</merchantOrderAmt><backEndUrl>" + NOTIFY_URL + "</backEndUrl></upomp>";
					String alipay = "out_trade_no=\"" + o.tradeNo + "\"&subject=\"" + o.plan.room.hotel.name + "\"&total_fee=\""
							+ o.prepay + "\"&notify_url=\"" + NOTIFY_URL + "\"";
					c.xml("<data code=\"0\"><arguments paymentChannel=\"" + channel + "\"><tradeNo>" + o.tradeNo
							+ "</tradeNo><token>" + o.token + "</token><alipayContent>" + StubServer.esc(alipay)
							+ "</alipayContent><xml>" + StubServer.esc(xml) + "</xml></arguments></data>");
				}
				return;
			}
		}
		c.xml(error("1", "订单不存在"));
	}

	/**
	 * A payment server's notice of a paid trade (Alipay: out_trade_no, trade_status; UnionPay:
	 * merchantOrderId, respCode; UmPay: tradNo, retCode): the order waiting for payment under that
	 * trade is paid (L). Answers success, or fail for another trade or an order no longer waiting.
	 */
	private static synchronized void paid(StubServer.Call c) throws Exception {
		load();
		String trade = c.p("out_trade_no") != null ? c.p("out_trade_no")
				: c.p("merchantOrderId") != null ? c.p("merchantOrderId") : c.p("tradNo");
		boolean done = false;
		if ("TRADE_SUCCESS".equals(c.p("trade_status")) || "0000".equals(c.p("respCode")) || "0000".equals(c.p("retCode"))) {
			for (Order o : sOrders) {
				if ("W".equals(o.status) && !o.tradeNo.isEmpty() && o.tradeNo.equals(trade)) {
					o.status = "L";
					done = true;
				}
			}
		}
		c.send(200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}
}

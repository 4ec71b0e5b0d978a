package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the second train agent (http://api.server.example/api, /api/biz/...),
 * which pays a railway-site order for the user with the user's railway account (the screen
 * TFPayIkaBankActivity): its pay switch (/biz/common/switch.json, JSON code "1" = open, per
 * request source) and the pay order (/biz/payment/submit.xml: railway account and password, order,
 * price, train, date, stations and tickets; XML data code "0" with one gift insurance per ticket,
 * else a code and msg). The order is one of RailwayOrders' store; the agent takes it only while it
 * is unpaid within its pay time, for its own account, with the account's password (RailwaySite's
 * accounts). The money comes through Alipay (the payment system's app 7, answered by
 * TrainAgentApi); on Alipay's notice of the paid trade (/biz/payment/notify.json) the agent pays
 * the order on the railway site.
 * Also the railway site's (kyfw.12306.cn) account page /otn/modifyUser/initQueryUserInfo, which
 * the screen reads the mobile number from (rule action_account), for the session's user.
 */
public final class AgentTwoApi {

	private static final ObjectMapper JSON = new ObjectMapper();
	/** Pay switch per request source (req_source). */
	private static final Map<String, String> SWITCHES = new HashMap<String, String>();
	/** Numbers of the orders handed to the agent and not paid yet (under RailwayOrders' lock). */
	private static final Set<String> sTaken = new HashSet<String>();

	static {
		SWITCHES.put("TrainFinder", "1");
	}

	private AgentTwoApi() {
	}

	static void register(StubServer s) {
		s.route("GET", "/api/biz/common/switch\\.json", AgentTwoApi::paySwitch);
		s.route("POST", "/api/biz/payment/submit\\.xml", AgentTwoApi::submit);
		s.route("POST", "/api/biz/payment/notify\\.json", AgentTwoApi::payNotify);
		s.route(null, "/otn/modifyUser/initQueryUserInfo", AgentTwoApi::accountPage);
	}

	/** Alipay's notice of a paid trade of the payment system: the agent pays the trade's order. */
	private static void payNotify(StubServer.Call c) throws Exception {
		String orderNo = TrainAgentApi.orderOfTrade(c.p("out_trade_no"));
		boolean done = "TRADE_SUCCESS".equals(c.p("trade_status")) && orderNo != null && paid(orderNo, c.p("trade_no"));
		c.send(200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The user paid the agent for an order: the agent pays it on the railway site. False when the
	 * order was not handed to the agent or is no longer payable.
	 */
	private static boolean paid(String orderNo, String tradeNo) {
		synchronized (RailwayOrders.class) {
			if (tradeNo == null || tradeNo.isEmpty() || !sTaken.remove(orderNo)) {
				return false;
			}
			return RailwayOrders.pay(orderNo);
		}
	}

	private static void paySwitch(StubServer.Call c) throws Exception {
		String code = SWITCHES.get(c.p("req_source"));
		c.json(code != null ? "{\"code\":\"" + code + "\"}" : "{\"code\":\"0\",\"msg\":\"未开通的请求来源\"}");
	}

	private static void submit(StubServer.Call c) throws Exception {
		String user = c.p("user_name"), orderNo = c.p("order_no");
		JsonNode tickets = null;
		try {
			tickets = JSON.readTree(c.p("tickets")).get("tickets");
		} catch (Exception e) {
			// stays null: refused below
		}
		double price;
		try {
			price = Double.parseDouble(c.p("price"));
		} catch (Exception e) {
			price = -1;
		}
		StringBuilder b = new StringBuilder("<data code=\"0\"><insurances>");
		String error = null;
		String code = "1";
		synchronized (RailwayOrders.class) {
			RailwayOrders.Order o = orderNo == null ? null : RailwayOrders.find(orderNo);
			if (empty(user) || empty(orderNo) || tickets == null || !tickets.isArray() || price < 0) {
				error = "请求参数不完整";
			} else if (!RailwaySite.checkPassword(user, c.p("pass_word"))) {
				code = "2";
				error = "12306用户名或密码错误";
			} else if (o == null || !user.equals(o.user)) {
				code = "3";
				error = "订单不存在";
			} else if (RailwayOrders.expired(o) || RailwayOrders.CANCELLED.equals(o.status)) {
				code = "4";
				error = "订单已超过支付时间或已取消，请重新下单";
			} else if (!RailwayOrders.UNPAID.equals(o.status)) {
				code = "4";
				error = "订单已支付";
			} else if (!matches(o.tickets.get(0), c)) {
				code = "5";
				error = "车次、日期或车站与订单不符";
			} else if (Math.abs(total(o) - price) > 0.001) {
				code = "6";
				error = "支付金额有误";
			} else {
				List<RailwayOrders.Ticket> left = new ArrayList<RailwayOrders.Ticket>(o.tickets);
				for (JsonNode t : tickets) {
					RailwayOrders.Ticket found = null;
					for (RailwayOrders.Ticket ot : left) {
						if (ot.name.equals(t.path("name").asText()) && ot.idNo.equals(t.path("credentialNo").asText())) {
							found = ot;
						}
					}
					if (found == null) {
						break;
					}
					left.remove(found);
					b.append("<insurance ticketKey=\"").append(StubServer.esc(t.path("ticketKey").asText()))
							.append("\" name=\"乘意险\" amount=\"0\"/>");
				}
				if (!left.isEmpty() || tickets.size() != o.tickets.size()) {
					code = "5";
					error = "乘客信息与订单不符";
				} else {
					sTaken.add(orderNo);
				}
			}
		}
		c.xml(error == null ? b.append("</insurances></data>").toString()
				: "<data code=\"" + code + "\"><msg>" + StubServer.esc(error) + "</msg></data>");
	}

	/** The order's train, date and stations as the request names them. */
	private static boolean matches(RailwayOrders.Ticket t, StubServer.Call c) {
		return t.train.number.equals(c.p("train_no")) && String.valueOf(t.date).equals(c.p("departure_date"))
				&& t.from.station.code.equals(c.p("from_code")) && t.to.station.code.equals(c.p("to_code"));
	}

	private static double total(RailwayOrders.Order o) {
		double sum = 0;
		for (RailwayOrders.Ticket t : o.tickets) {
			sum += t.price;
		}
		return sum;
	}

	/** The account page of the session's user; without one, the site's login hint. */
	private static void accountPage(StubServer.Call c) throws Exception {
		Map<String, String> a = RailwaySite.account(RailwaySite.user(c));
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>查看个人信息</title></head><body>");
		if (a == null) {
			b.append("<div id=\"login_hint\">请您先登录</div>");
		} else {
			b.append("<table id=\"userInfo\">");
			String[][] rows = { { "userName", "用户名" }, { "realName", "姓名" }, { "idNo", "证件号码" }, { "mobile", "手机号码" },
					{ "email", "电子邮件" } };
			for (String[] r : rows) {
				String v = r[0].equals("idNo") ? a.get("idNo").replaceAll("(?<=.{4}).(?=.{3})", "*") : a.get(r[0]);
				b.append("<tr><th>").append(r[1]).append("</th><td id=\"").append(r[0]).append("\">").append(StubServer.esc(v))
						.append("</td></tr>");
			}
			b.append("</table>");
		}
		c.html(b.append("</body></html>").toString());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}

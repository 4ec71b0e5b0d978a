/*
 * Imitates a railway ticket website's captcha, login, register, ticket-search and stop-list
 * routes, keeping all state in static maps guarded by the class lock. Sessions are keyed by the
 * JSESSIONID cookie, and each holds the logged-in user, a pending login name, a register token and
 * one captcha code per module. Login takes two calls: loginSuggest checks the captcha and stores
 * the name, then userLogin checks the same captcha again and requires that name; both the code and
 * the name are cleared whether the login succeeds or fails. Registering needs the token handed out
 * by the register page, and that token is used up together with the captcha. Ticket rows are built
 * from the shared train table, and each row's secretStr is URL-encoded Base64 of
 * date|train_no|number|from|to, which secret() turns back into five parts.
 */
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in server part: the railway website (kyfw.12306.cn) as the rules file
 * (src/main/assets/rules.xml) addresses it: captcha, login, register, ticket search and
 * stops. Accounts are seeded from data/railway/users.txt, provinces and schools of the register
 * page from data/railway/schools.txt; trains, stations and seat classes are the table of
 * data/train/trains.txt, read through TrainAgentApi (the same seats are sold by both). A session
 * is the JSESSIONID cookie; it holds the logged-in user, the register token and one captcha code
 * per module.
 *
 * Members for the other railway parts (RailwayBooking, RailwayOrders) and tests; keep them stable:
 * - {@link #user(StubServer.Call)}: the user name logged in on the request's session, or null.
 * - {@link #session(StubServer.Call)}: the request's session id (a new one is set as a cookie).
 * - {@link #account(String)}: a user's data (userName, realName, idType, idNo, mobile, email), or null.
 * - {@link #train(String)}: a train by its number (G101) or train_no (240000G10101), or null; with
 *   TrainAgentApi.segment/fare/available/take for prices and seats.
 * - {@link #secret(String)}: the parts of a secretStr of the ticket list (URL-encoded or not):
 *   {date yyyy-MM-dd, train_no, train number, from station code, to station code}, or null.
 * - {@link #sendCaptcha(StubServer.Call, String)}: issues a new code for a module ("login",
 *   "passenger", ...) on the session and answers its image; {@link #checkCaptcha(StubServer.Call,
 *   String, String)} checks it; {@link #captcha(String)} is the last code issued for a module
 *   (tests read it, as a person reads the image).
 */
public final class RailwaySite {

	static final class Account {
		String userName, password, realName, idType, idNo, mobile, email;
	}

	static final class Session {
		String user, preLogin, token;
		final Map<String, String> captchas = new HashMap<String, String>();
	}

	static final String SESSION_COOKIE = "JSESSIONID";

	/** Seat class code of the train table to the count field of a ticket list row. */
	private static final Map<String, String> NUM_FIELDS = new LinkedHashMap<String, String>();

	static {
		NUM_FIELDS.put("9", "swz_num");
		NUM_FIELDS.put("P", "tz_num");
		NUM_FIELDS.put("M", "zy_num");
		NUM_FIELDS.put("O", "ze_num");
		NUM_FIELDS.put("6", "gr_num");
		NUM_FIELDS.put("4", "rw_num");
		NUM_FIELDS.put("3", "yw_num");
		NUM_FIELDS.put("2", "rz_num");
		NUM_FIELDS.put("1", "yz_num");
		NUM_FIELDS.put("WZ", "wz_num");
		NUM_FIELDS.put("QT", "qt_num");
		NUM_FIELDS.put("GG", "gg_num");
		NUM_FIELDS.put("YB", "yb_num");
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Map<String, Account> sAccounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Session> sSessions = new HashMap<String, Session>();
	private static final Map<String, String> sLastCaptcha = new HashMap<String, String>();
	/** Train number per train_no. */
	private static final Map<String, String> sNumbers = new HashMap<String, String>();
	/** Provinces (code, name) and schools (code, province, pinyin, name) of the register page. */
	private static final List<String[]> sProvinces = new ArrayList<String[]>();
	private static final List<String[]> sSchools = new ArrayList<String[]>();
	private static final Random sRandom = new Random();

	private RailwaySite() {
	}

	static void register(StubServer s) {
		loadData();
		s.route("GET", "/otn/passcodeNew/getPassCodeNew", c -> sendCaptcha(c, module(c)));
		s.route("POST", "/otn/passcodeNew/checkRandCodeAnsyn", RailwaySite::checkRandCode);
		s.route("POST", "/otn/login/loginAysnSuggest", RailwaySite::loginSuggest);
		s.route("POST", "/otn/login/userLogin", RailwaySite::login);
		s.route("GET", "/otn/regist/init", RailwaySite::registerPage);
		s.route("POST", "/otn/userCommon/schoolNames", RailwaySite::schools);
		s.route("POST", "/otn/userCommon/allCitys", RailwaySite::cities);
		s.route("POST", "/otn/regist/subDetail", RailwaySite::registerSubmit);
		s.route("GET", "/otn/leftTicket/query", RailwaySite::tickets);
		s.route("GET", "/otn/czxx/queryByTrainNo", RailwaySite::stops);
	}

	// ---- members for the other railway parts and tests ----

	/** The user name logged in on the request's session cookie, or null. */
	static synchronized String user(StubServer.Call c) {
		Session s = existing(c);
		return s == null ? null : s.user;
	}

	/** The request's session id; a request without a known one gets a new session cookie. */
	static synchronized String session(StubServer.Call c) {
		String id = c.cookie(SESSION_COOKIE);
		if (id == null || !sSessions.containsKey(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			sSessions.put(id, new Session());
			c.setCookie(SESSION_COOKIE, id);
		}
		return id;
	}

	/** A user's data as a map (userName, realName, idType, idNo, mobile, email), or null. */
	static synchronized Map<String, String> account(String userName) {
		Account a = userName == null ? null : sAccounts.get(userName);
		if (a == null) {
			return null;
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("userName", a.userName);
		m.put("realName", a.realName);
		m.put("idType", a.idType);
		m.put("idNo", a.idNo);
		m.put("mobile", a.mobile);
		m.put("email", a.email);
		return m;
	}

	/** Whether the password is that of the user's account, seeded or registered. */
	static synchronized boolean checkPassword(String userName, String password) {
		Account a = userName == null ? null : sAccounts.get(userName);
		return a != null && a.password.equals(password);
	}

	/** A train by its number (G101) or its train_no (240000G10101), or null. */
	static synchronized TrainAgentApi.Train train(String trainNo) {
		if (trainNo == null) {
			return null;
		}
		TrainAgentApi.Train t = TrainAgentApi.train(trainNo);
		return t != null ? t : TrainAgentApi.train(sNumbers.get(trainNo));
	}

	/**
	 * The parts of a ticket list row's secretStr, URL-encoded or not: {date, train_no, train
	 * number, from station code, to station code}, or null when it is not one.
	 */
	static String[] secret(String secretStr) {
		if (secretStr == null) {
			return null;
		}
		try {
			String s = secretStr.contains("%") ? URLDecoder.decode(secretStr, "UTF-8") : secretStr;
			String[] parts = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8).split("\\|");
			return parts.length == 5 ? parts : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Issues a new captcha code for the module on the session and answers its image. */
	static void sendCaptcha(StubServer.Call c, String module) throws Exception {
		String code;
		synchronized (RailwaySite.class) {
			Session s = sSessions.get(session(c));
			code = String.format("%04d", sRandom.nextInt(10000));
			s.captchas.put(module, code);
			sLastCaptcha.put(module, code);
		}
		c.send(200, "image/png", TrainAgentApi.captchaPng(code));
	}

	/** True when the code is the one last issued for the module on the request's session. */
	static synchronized boolean checkCaptcha(StubServer.Call c, String module, String code) {
		Session s = existing(c);
		return s != null && code != null && code.equalsIgnoreCase(s.captchas.get(module));
	}

	/** The last captcha code issued for a module ("login", "passenger", "regist"), or null. */
	public static synchronized String captcha(String module) {
		return sLastCaptcha.get(module);
	}

	// ---- login ----

	/** The captcha module of a request: module=..., or rand=randp for passengers, else login. */
	private static String module(StubServer.Call c) {
		if (c.p("module") != null && !c.p("module").isEmpty()) {
			return c.p("module");
		}
		return "randp".equals(c.p("rand")) ? "passenger" : "login";
	}

	private static void checkRandCode(StubServer.Call c) throws Exception {
		boolean right = checkCaptcha(c, module(c), c.p("randCode"));
		reply(c, right ? "Y" : "N", null);
	}

	/** The first step of a login: the captcha again; the name and password wait for userLogin. */
	private static void loginSuggest(StubServer.Call c) throws Exception {
		String name = c.p("loginUserDTO.user_name");
		if (name == null || name.isEmpty() || empty(c.p("userDTO.password"))) {
			reply(c, map(), "请输入登录名和密码！");
		} else if (!checkCaptcha(c, "login", c.p("randCode"))) {
			reply(c, map(), "验证码不正确！");
		} else {
			synchronized (RailwaySite.class) {
				existing(c).preLogin = name;
			}
			reply(c, map("loginCheck", "Y"), null);
		}
	}

	/**
	 * The login page: the user's name in #login_user .user_name, or one error in its own element:
	 * #error_user, #error_password, #error_randcode, #error_other. The captcha is used up either way.
	 */
	private static void login(StubServer.Call c) throws Exception {
		String name = c.p("loginUserDTO.user_name");
		String error, errorId;
		Account a;
		synchronized (RailwaySite.class) {
			Session s = existing(c);
			boolean captchaRight = checkCaptcha(c, "login", c.p("randCode"));
			a = name == null ? null : sAccounts.get(name);
			if (s == null || !captchaRight) {
				errorId = "error_randcode";
				error = "验证码不正确，请重新输入。";
			} else if (!name.equals(s.preLogin)) {
				errorId = "error_other";
				error = "登录请求已失效，请重新登录。";
			} else if (a == null) {
				errorId = "error_user";
				error = "登录名不存在。";
			} else if (!a.password.equals(c.p("userDTO.password"))) {
				errorId = "error_password";
				error = "密码输入错误。如果输错次数超过4次，用户将被锁定。";
			} else {
				errorId = null;
				error = null;
				s.user = a.userName;
			}
			if (s != null) {
				s.captchas.remove("login");
				s.preLogin = null;
			}
		}
		if (errorId == null) {
			c.html(page("我的12306", "<div id=\"login_user\">欢迎您，<span class=\"user_name\">" + StubServer.esc(a.realName)
					+ "</span></div>"));
		} else {
			c.html(page("登录", "<div class=\"login_error\"><span id=\"" + errorId + "\">" + error + "</span></div>"));
		}
	}

	// ---- register ----

	/**
	 * The register page: card types (#cardType option: value, text), passenger types (script
	 * #passengerTypes: a JSON array of {name, code}), provinces (#schoolProvince option), sex codes
	 * (input[name=sex_code]) and the token (input[name=token]), new per visit.
	 */
	private static void registerPage(StubServer.Call c) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (RailwaySite.class) {
			sSessions.get(session(c)).token = token;
		}
		StringBuilder b = new StringBuilder();
		b.append("<form id=\"registForm\"><input type=\"hidden\" name=\"token\" value=\"").append(token).append("\"/>");
		b.append("<select id=\"cardType\"><option value=\"1\">二代身份证</option><option value=\"C\">港澳通行证</option>"
				+ "<option value=\"G\">台湾通行证</option><option value=\"B\">护照</option></select>");
		b.append("<script id=\"passengerTypes\" type=\"text/javascript\">[{\"name\":\"成人\",\"code\":\"1\"},"
				+ "{\"name\":\"儿童\",\"code\":\"2\"},{\"name\":\"学生\",\"code\":\"3\"},{\"name\":\"残疾军人、伤残人民警察\",\"code\":\"4\"}]</script>");
		b.append("<select id=\"schoolProvince\">");
		for (String[] p : provinces()) {
			b.append("<option value=\"").append(p[0]).append("\">").append(p[1]).append("</option>");
		}
		b.append("</select>");
		b.append("<input type=\"radio\" name=\"sex_code\" value=\"M\"/>男<input type=\"radio\" name=\"sex_code\" value=\"F\"/>女");
		b.append("</form>");
		c.html(page("注册", b.toString()));
	}

	/** Schools of a province: data [{code, pinyin, name}]. */
	private static void schools(StubServer.Call c) throws Exception {
		List<Object> data = new ArrayList<Object>();
		for (String[] s : sSchools) {
			if (s[1].equals(c.p("provinceCode"))) {
				data.add(map("school_code", s[0], "school_pinyin", s[2], "school_name", s[3]));
			}
		}
		reply(c, data, null);
	}

	/** Stations whose name or pinyin starts with station_name: data [{code, pinyin, name}]. */
	private static void cities(StubServer.Call c) throws Exception {
		String q = c.p("station_name") == null ? "" : c.p("station_name").trim().toLowerCase();
		List<Object> data = new ArrayList<Object>();
		for (TrainAgentApi.Station st : TrainAgentApi.stations().values()) {
			if (!q.isEmpty() && (st.pinyin.startsWith(q) || st.name.startsWith(q))) {
				data.add(map("station_telecode", st.code, "station_pinyin", st.pinyin, "chineseName", st.name));
			}
		}
		reply(c, data, null);
	}

	/** The register answer page: #error_msg (empty on success) and #success_msg. */
	private static void registerSubmit(StubServer.Call c) throws Exception {
		String name = c.p("loginUserDTO.user_name");
		String error = null;
		synchronized (RailwaySite.class) {
			Session s = existing(c);
			if (s == null || s.token == null || !s.token.equals(c.p("token"))) {
				error = "页面已过期，请刷新后重新填写。";
			} else if (!checkCaptcha(c, "regist", c.p("randCode"))) {
				error = "验证码不正确！";
			} else if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{5,29}")) {
				error = "用户名须以字母开头，由字母、数字或下划线组成，长度为6-30位。";
			} else if (sAccounts.containsKey(name)) {
				error = "该用户名已经占用，请重新选择用户名！";
			} else if (empty(c.p("userDTO.password")) || c.p("userDTO.password").length() < 6) {
				error = "密码长度不能少于6个字符！";
			} else if (!c.p("userDTO.password").equals(c.p("confirmPassWord"))) {
				error = "确认密码与密码不同！";
			} else if (empty(c.p("loginUserDTO.name")) || empty(c.p("loginUserDTO.id_no"))
					|| empty(c.p("loginUserDTO.id_type_code"))) {
				error = "请填写姓名、证件类型和证件号码！";
			} else if (empty(c.p("userDTO.mobile_no")) || !c.p("userDTO.mobile_no").matches("1\\d{10}")) {
				error = "请输入正确的手机号码！";
			} else {
				Account a = new Account();
				a.userName = name;
				a.password = c.p("userDTO.password");
				a.realName = c.p("loginUserDTO.name");
				a.idType = c.p("loginUserDTO.id_type_code");
				a.idNo = c.p("loginUserDTO.id_no");
				a.mobile = c.p("userDTO.mobile_no");
				a.email = c.p("userDTO.email") == null ? "" : c.p("userDTO.email");
				sAccounts.put(name, a);
			}
			if (s != null) {
				s.captchas.remove("regist");
				s.token = null;
			}
		}
		String body = "<div id=\"error_msg\">" + (error == null ? "" : error) + "</div>";
		if (error == null) {
			body += "<div id=\"success_msg\">恭喜您，注册成功！请使用用户名" + StubServer.esc(name) + "登录。</div>";
		}
		c.html(page("注册", body));
	}

	// ---- tickets and stops ----

	/**
	 * Trains between two stations (a city's code finds its other stations too) on a date of the
	 * sale period: rows of queryLeftNewDTO and secretStr; seat counts "有" (20 and more), a number,
	 * "无", or "--" for a class the train has not.
	 */
	private static void tickets(StubServer.Call c) throws Exception {
		LocalDate date = date(c.p("leftTicketDTO.train_date"));
		TrainAgentApi.Station from = TrainAgentApi.stations().get(c.p("leftTicketDTO.from_station"));
		TrainAgentApi.Station to = TrainAgentApi.stations().get(c.p("leftTicketDTO.to_station"));
		LocalDate today = LocalDate.now(TrainAgentApi.ZONE);
		if (date == null || from == null || to == null) {
			reply(c, new ArrayList<Object>(), "请输入正确的出发地、目的地和日期！");
			return;
		}
		if (date.isBefore(today) || date.isAfter(today.plusDays(TrainAgentApi.SALE_DAYS))) {
			reply(c, new ArrayList<Object>(), "您选择的日期不在预售日期范围内！");
			return;
		}
		String fromName = city(from.name), toName = city(to.name);
		List<Object> rows = new ArrayList<Object>();
		for (TrainAgentApi.Train t : TrainAgentApi.trainsBetween(fromName, toName)) {
			TrainAgentApi.Stop[] seg = TrainAgentApi.segment(t, fromName, toName);
			boolean departed = TrainAgentApi.departure(date, seg[0]).isBefore(LocalDateTime.now(TrainAgentApi.ZONE));
			TrainAgentApi.Stop first = t.stops.get(0), last = t.stops.get(t.stops.size() - 1);
			Map<String, Object> dto = new LinkedHashMap<String, Object>();
			dto.put("train_no", t.id);
			dto.put("station_train_code", t.number);
			dto.put("start_station_telecode", first.station.code);
			dto.put("start_station_name", first.station.name);
			dto.put("end_station_telecode", last.station.code);
			dto.put("end_station_name", last.station.name);
			dto.put("from_station_telecode", seg[0].station.code);
			dto.put("from_station_name", seg[0].station.name);
			dto.put("to_station_telecode", seg[1].station.code);
			dto.put("to_station_name", seg[1].station.name);
			dto.put("start_time", seg[0].depart);
			dto.put("arrive_time", seg[1].arrive);
			dto.put("day_difference", String.valueOf(seg[1].day - seg[0].day));
			dto.put("train_class_name", t.isHighSpeed() ? "动车" : "快速");
			String lishi = TrainAgentApi.duration(seg[0], seg[1]);
			dto.put("lishi", lishi);
			dto.put("lishiValue", String.valueOf(Integer.parseInt(lishi.substring(0, 2)) * 60 + Integer.parseInt(lishi.substring(3))));
			dto.put("from_station_no", String.format("%02d", t.stops.indexOf(seg[0]) + 1));
			dto.put("to_station_no", String.format("%02d", t.stops.indexOf(seg[1]) + 1));
			dto.put("location_code", t.id.substring(0, 2));
			StringBuilder seatTypes = new StringBuilder(), ypInfo = new StringBuilder();
			boolean any = false;
			for (String field : NUM_FIELDS.values()) {
				dto.put(field, "--");
			}
			for (TrainAgentApi.SeatClass sc : t.classes) {
				int left = departed ? 0 : TrainAgentApi.available(t, date, sc);
				any |= left > 0;
				dto.put(NUM_FIELDS.get(sc.code), left >= 20 ? "有" : left == 0 ? "无" : String.valueOf(left));
				// yp_info: seat code, price in tenths of a yuan (5 digits), count (4 digits);
				// no-seat tickets go under the hard seat code with 3000 added to the count
				boolean noSeat = "WZ".equals(sc.code);
				int price = (int) Math.round(TrainAgentApi.fare(sc, seg[0], seg[1], false) * 10);
				ypInfo.append(noSeat ? "1" : sc.code).append(String.format("%05d%04d", price, noSeat ? 3000 + left : left));
				if (!noSeat) {
					seatTypes.append(sc.code);
				}
			}
			dto.put("seat_types", seatTypes.toString());
			dto.put("yp_info", ypInfo.toString());
			dto.put("canWebBuy", any ? "Y" : "N");
			String secret = Base64.getEncoder().encodeToString((date + "|" + t.id + "|" + t.number + "|" + seg[0].station.code
					+ "|" + seg[1].station.code).getBytes(StandardCharsets.UTF_8));
			rows.add(map("queryLeftNewDTO", dto, "secretStr", URLEncoder.encode(secret, "UTF-8"), "buttonTextInfo",
					any ? "预订" : "无票"));
		}
		reply(c, rows, null);
	}

	/** The stops of a train: data.data, each stop of the asked section flagged isEnabled. */
	private static void stops(StubServer.Call c) throws Exception {
		TrainAgentApi.Train t = train(c.p("train_no"));
		List<Object> rows = new ArrayList<Object>();
		if (t != null) {
			boolean in = false;
			for (int i = 0; i < t.stops.size(); i++) {
				TrainAgentApi.Stop st = t.stops.get(i);
				in |= st.station.code.equals(c.p("from_station_telecode"));
				Map<String, Object> m = map("station_no", String.format("%02d", i + 1), "station_name", st.station.name,
						"arrive_time", st.arrive, "start_time", st.depart, "stopover_time", stopover(st), "isEnabled", in);
				if (i == 0) {
					m.put("start_station_name", st.station.name);
					m.put("end_station_name", t.stops.get(t.stops.size() - 1).station.name);
					m.put("station_train_code", t.number);
					m.put("train_class_name", t.isHighSpeed() ? "动车" : "快速");
					m.put("service_type", "2");
				}
				rows.add(m);
				in &= !st.station.code.equals(c.p("to_station_telecode"));
			}
		}
		reply(c, map("data", rows), null);
	}

	private static String stopover(TrainAgentApi.Stop st) {
		if ("----".equals(st.arrive) || "----".equals(st.depart)) {
			return "----";
		}
		long m = Duration.between(LocalTime.parse(st.arrive), LocalTime.parse(st.depart)).toMinutes();
		return (m < 0 ? m + 24 * 60 : m) + "分钟";
	}

	// ---- helpers ----

	/** The city part of a station name (北京南 → 北京): the names of data/train/trains.txt. */
	private static String city(String stationName) {
		for (TrainAgentApi.Station st : TrainAgentApi.stations().values()) {
			if (stationName.length() > st.name.length() && stationName.startsWith(st.name)) {
				return st.name;
			}
		}
		return stationName;
	}

	private static Session existing(StubServer.Call c) {
		String id = c.cookie(SESSION_COOKIE);
		return id == null ? null : sSessions.get(id);
	}

	/** The site's JSON envelope: status, httpstatus, data, messages (one message or none). */
	private static void reply(StubServer.Call c, Object data, String message) throws Exception {
		List<String> messages = new ArrayList<String>();
		if (message != null) {
			messages.add(message);
		}
		c.json(JSON.writeValueAsString(map("validateMessagesShowId", "_validatorMessage", "status", true, "httpstatus", 200,
				"data", data, "messages", messages, "validateMessages", map())));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static synchronized List<String[]> provinces() {
		return sProvinces;
	}

	private static synchronized void loadData() {
		if (!sAccounts.isEmpty()) {
			return;
		}
		for (String line : StubServer.readData("railway/users.txt").split("\n")) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.trim().split("\\|", -1);
			Account a = new Account();
			a.userName = f[0];
			a.password = f[1];
			a.realName = f[2];
			a.idType = f[3];
			a.idNo = f[4];
			a.mobile = f[5];
			a.email = f[6];
			sAccounts.put(a.userName, a);
		}
		for (String line : StubServer.readData("railway/schools.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("P|")) {
				sProvinces.add(new String[] { f[1], f[2] });
			} else if (line.startsWith("S|")) {
				sSchools.add(new String[] { f[1], f[2], f[3], f[4] });
			}
		}
		for (String line : StubServer.readData("train/trains.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (line.startsWith("T|")) {
				sNumbers.put(f[2], f[1]);
			}
		}
	}
}

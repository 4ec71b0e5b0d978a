package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server part: the matrix XML API for accounts: verify codes, register, login, password
 * reset, profile edits. Users live in memory, seeded from data/users/users.txt (one a line:
 * id|telephone|password|name|email|point|invitationCode|numToReview). Passwords arrive through
 * the app's StringUtils.server_encrypt and are decoded with Codec. A verify code goes to the
 * person by SMS on the real server; here the last code per phone is kept for lastVerifyCode.
 * Also the account's cash-back web page (apps.travel-service.example/hotelfinder/web/user/
 * refund.php?user_name=telephone): the user's points, or an error page for an unknown name.
 */
public final class UserApi {

	static final class User {
		String id, telephone, pwd, name, email, point, invitationCode, numToReview;
	}

	private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
	private static final Map<String, String> CODES = new LinkedHashMap<String, String>();
	private static final Random RANDOM = new Random();
	private static int sNextId = 20001;

	private UserApi() {
	}

	/** The last verify code sent to this phone, or null. */
	public static synchronized String lastVerifyCode(String phone) {
		return CODES.get(phone);
	}

	/** Adds a user as the operator would (for tests); answers its id. */
	public static synchronized String createUser(String phone, String pwd, String name) {
		User u = new User();
		u.id = String.valueOf(sNextId++);
		u.telephone = phone;
		u.pwd = pwd;
		u.name = name;
		u.email = "";
		u.point = "0";
		u.invitationCode = "M" + u.id;
		u.numToReview = "0";
		USERS.put(u.id, u);
		return u.id;
	}

	/** The user with this telephone, or null. */
	static synchronized User byPhone(String phone) {
		for (User u : USERS.values()) {
			if (u.telephone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	static void register(StubServer s) {
		loadSeed();
		s.route(null, "/matrix/verifyCode\\.xml", c -> c.xml(verifyCode(c.p("target"))));
		s.route(null, "/matrix/user/regist\\.xml", c -> c.xml(regist(c.p("tel"), c.p("name"),
				Codec.serverDecrypt(c.p("pwd")), c.p("verify_code"))));
		s.route(null, "/matrix/user/login\\.xml", c -> c.xml(login(c.p("login_name"),
				Codec.serverDecrypt(c.p("pwd")))));
		s.route(null, "/matrix/user/pwd/reset/confirm\\.xml", c -> c.xml(reset(c.p("login_name"),
				Codec.serverDecrypt(c.p("new_pwd")), c.p("verify_code"))));
		s.route(null, "/matrix/user/mobile/update\\.xml", c -> c.xml(updateMobile(c.p("user_id"),
				c.p("mobile"), Codec.serverDecrypt(c.p("pwd")), c.p("verify_code"))));
		s.route(null, "/matrix/user/pwd/update\\.xml", c -> c.xml(updatePwd(c.p("user_id"),
				Codec.serverDecrypt(c.p("old_pwd")), Codec.serverDecrypt(c.p("new_pwd")))));
		s.route(null, "/matrix/user/email/update\\.xml", c -> c.xml(updateEmail(c.p("user_id"), c.p("email"))));
		s.route(null, "/matrix/user/name/update\\.xml", c -> c.xml(updateName(c.p("user_id"), c.p("name"))));
		s.route(null, "/hotelfinder/web/user/refund\\.php", UserApi::refundPage);
	}

	private static synchronized void loadSeed() {
		for (String line : StubServer.readData("users/users.txt").split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (f.length < 8 || line.startsWith("#")) {
				continue;
			}
			User u = new User();
			u.id = f[0];
			u.telephone = f[1];
			u.pwd = f[2];
			u.name = f[3];
			u.email = f[4];
			u.point = f[5];
			u.invitationCode = f[6];
			u.numToReview = f[7];
			USERS.put(u.id, u);
		}
	}

	private static synchronized void refundPage(StubServer.Call c) throws Exception {
		User u = byPhone(c.p("user_name"));
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>返现</title></head><body>";
		if (u == null) {
			c.send(404, "text/html; charset=UTF-8", (page + "<p>用户不存在</p></body></html>").getBytes("UTF-8"));
		} else {
			c.html(page + "<p>账号：" + StubServer.esc(u.telephone) + "</p><p>返现：" + u.point + "元</p></body></html>");
		}
	}

	private static String ok(boolean updated) {
		return updated ? "<data code=\"0\" update=\"Y\"/>" : "<data code=\"0\"/>";
	}

	private static String error(int code, String message) {
		return "<data code=\"" + code + "\"><message>" + StubServer.esc(message) + "</message></data>";
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** Takes the phone's code if it matches; a code serves once. */
	private static boolean useCode(String phone, String code) {
		String expected = CODES.get(phone);
		if (expected == null || !expected.equals(code)) {
			return false;
		}
		CODES.remove(phone);
		return true;
	}

	static synchronized String verifyCode(String target) {
		if (!isPhone(target)) {
			return error(1, "手机号码格式不正确");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		CODES.put(target, code);
		return ok(false);
	}

	static synchronized String regist(String tel, String name, String pwd, String code) {
		if (!isPhone(tel)) {
			return error(1, "手机号码格式不正确");
		}
		if (pwd == null || pwd.isEmpty()) {
			return error(1, "密码不能为空");
		}
		if (byPhone(tel) != null) {
			return error(2, "该手机号码已注册");
		}
		if (!useCode(tel, code)) {
			return error(3, "验证码错误");
		}
		createUser(tel, pwd, name == null ? tel : name);
		return ok(false);
	}

	/** The login reply for these credentials (tests check passwords through it). */
	public static synchronized String login(String loginName, String pwd) {
		User u = byPhone(loginName);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (!u.pwd.equals(pwd)) {
			return error(5, "密码错误");
		}
		return "<data code=\"0\"><user id=\"" + u.id + "\"><name>" + StubServer.esc(u.name)
				+ "</name><telephone>" + u.telephone + "</telephone><email>" + StubServer.esc(u.email)
				+ "</email><point>" + u.point + "</point><invitationCode>" + u.invitationCode
				+ "</invitationCode><numToReview>" + u.numToReview + "</numToReview></user></data>";
	}

	static synchronized String reset(String loginName, String newPwd, String code) {
		User u = byPhone(loginName);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (newPwd == null || newPwd.isEmpty()) {
			return error(1, "密码不能为空");
		}
		if (!useCode(loginName, code)) {
			return error(3, "验证码错误");
		}
		u.pwd = newPwd;
		return ok(true);
	}

	static synchronized String updateMobile(String userId, String mobile, String pwd, String code) {
		User u = userId == null ? null : USERS.get(userId);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (!u.pwd.equals(pwd)) {
			return error(5, "密码错误");
		}
		if (!isPhone(mobile)) {
			return error(1, "手机号码格式不正确");
		}
		User other = byPhone(mobile);
		if (other != null && other != u) {
			return error(2, "该手机号码已注册");
		}
		if (!useCode(mobile, code)) {
			return error(3, "验证码错误");
		}
		u.telephone = mobile;
		return ok(true);
	}

	static synchronized String updatePwd(String userId, String oldPwd, String newPwd) {
		User u = userId == null ? null : USERS.get(userId);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (!u.pwd.equals(oldPwd)) {
			return error(5, "原密码错误");
		}
		if (newPwd == null || newPwd.isEmpty()) {
			return error(1, "密码不能为空");
		}
		u.pwd = newPwd;
		return ok(true);
	}

	static synchronized String updateEmail(String userId, String email) {
		User u = userId == null ? null : USERS.get(userId);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(1, "邮箱格式不正确");
		}
		u.email = email;
		return ok(true);
	}

	static synchronized String updateName(String userId, String name) {
		User u = userId == null ? null : USERS.get(userId);
		if (u == null) {
			return error(4, "用户不存在");
		}
		if (name == null || name.trim().isEmpty()) {
			return error(1, "姓名不能为空");
		}
		u.name = name.trim();
		return ok(true);
	}
}

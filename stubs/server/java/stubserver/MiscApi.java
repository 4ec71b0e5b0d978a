/*
 * Answers fixed XML and HTML built from pipe-separated data files, calling StubServer.readData
 * again on every request, and keeps feedback only in a process-wide list that is guarded by the
 * class lock and lost when the server stops.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the matrix XML API for promotions, recommended apps, feedback, and the
 * train screens' help page (help.example/trainfinder/help/tip): the questions and answers of
 * data/misc/help.txt (question|answer) as a plain HTML page.
 * Promotions come from data/misc/promotions.txt (id|isWebView|endDate|title|body|link|shareText|
 * shareLink|banner), apps from data/misc/apps.txt (name|logo|url|price|desc|index). Paths
 * starting with "/" become addresses on the host the request came to; the files lie under
 * data/files. A promotion whose end date has passed (Asia/Shanghai) is marked ended. Feedback is
 * kept in memory.
 */
public final class MiscApi {

	private static final List<Map<String, String>> FEEDBACKS = new ArrayList<Map<String, String>>();

	private MiscApi() {
	}

	/** The feedback received so far, oldest first: each with uid, user_id, feedback, name. */
	public static synchronized List<Map<String, String>> feedbacks() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(FEEDBACKS));
	}

	static void register(StubServer s) {
		s.route(null, "/matrix/promotion/list\\.xml", c -> c.xml(promotions(c.host)));
		s.route(null, "/matrix/recommend/app/list\\.xml", c -> c.xml(apps(c.host)));
		s.route(null, "/matrix/feedback/create\\.xml", c -> c.xml(feedback(c.params)));
		s.route("GET", "/trainfinder/help/tip", c -> c.html(help()));
	}

	private static List<String[]> rows(String name, int fields) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : StubServer.readData(name).split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			if (!line.startsWith("#") && f.length >= fields) {
				rows.add(f);
			}
		}
		return rows;
	}

	private static String url(String host, String path) {
		return path.startsWith("/") ? "http://" + host + path : path;
	}

	static String promotions(String host) {
		LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
		List<String[]> rows = rows("misc/promotions.txt", 9);
		StringBuilder sb = new StringBuilder("<data code=\"0\"><promotions num=\"" + rows.size()
				+ "\" version=\"1\">");
		for (String[] p : rows) {
			boolean ended = today.isAfter(LocalDate.parse(p[2]));
			sb.append("<promotion id=\"").append(p[0]).append("\" isWebView=\"").append(p[1]).append("\">")
					.append("<title>").append(StubServer.esc(p[3])).append("</title>")
					.append("<body>").append(StubServer.esc(p[4])).append("</body>")
					.append("<link>").append(StubServer.esc(url(host, p[5]))).append("</link>")
					.append("<shareText>").append(StubServer.esc(p[6])).append("</shareText>")
					.append("<shareLink>").append(StubServer.esc(url(host, p[7]))).append("</shareLink>")
					.append("<banner>").append(StubServer.esc(url(host, p[8]))).append("</banner>")
					.append("<ended>").append(ended ? "Y" : "N").append("</ended></promotion>");
		}
		return sb.append("</promotions></data>").toString();
	}

	static String apps(String host) {
		StringBuilder sb = new StringBuilder("<data code=\"0\"><apps>");
		for (String[] a : rows("misc/apps.txt", 6)) {
			sb.append("<app><name>").append(StubServer.esc(a[0])).append("</name>")
					.append("<logo>").append(StubServer.esc(url(host, a[1]))).append("</logo>")
					.append("<url>").append(StubServer.esc(url(host, a[2]))).append("</url>")
					.append("<price>").append(StubServer.esc(a[3])).append("</price>")
					.append("<desc>").append(StubServer.esc(a[4])).append("</desc>")
					.append("<index>").append(StubServer.esc(a[5])).append("</index></app>");
		}
		return sb.append("</apps></data>").toString();
	}

	private static String help() {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>帮助</title></head>"
				+ "<body><h1>帮助</h1>");
		for (String[] q : rows("misc/help.txt", 2)) {
			sb.append("<h3>").append(StubServer.esc(q[0])).append("</h3><p>").append(StubServer.esc(q[1])).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	static synchronized String feedback(Map<String, String> params) {
		String text = params.get("feedback");
		if (text == null || text.trim().isEmpty()) {
			return "<data code=\"1\"><message>反馈内容不能为空</message></data>";
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String key : new String[] { "uid", "user_id", "feedback", "name" }) {
			f.put(key, params.get(key));
		}
		FEEDBACKS.add(f);
		return "<data code=\"0\"/>";
	}
}

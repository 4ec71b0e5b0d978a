package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in server part: the matrix XML API for the start: client version, temporary user ids,
 * city versions and lists.
 * Releases come from data/start/releases.txt (a test or the operator may publish a newer one);
 * the cities are the app's own bundled list (src/main/res/xml/city_list.xml, or -Dstub.cities),
 * so server and app share one set of city ids.
 */
public final class MatrixApi {

	private MatrixApi() {
	}

	/** One release of the client: version, whether clients below it must update, what is new. */
	static final class Release {
		final String version;
		final boolean force;
		final String desc;

		Release(String version, boolean force, String desc) {
			this.version = version;
			this.force = force;
			this.desc = desc;
		}
	}

	/** One city of the bundled list. */
	static final class City {
		String id, name, pinyin, lat, lng, hotIndex, subSystem;
	}

	private static final List<Release> sReleases = new ArrayList<Release>();
	private static final Set<String> sTempUids = new LinkedHashSet<String>();
	private static int sNextTempUid = 8000001;
	private static final Map<String, City> sCities = new LinkedHashMap<String, City>();
	private static String sCityVersion = "0";

	static void register(StubServer s) {
		loadReleases();
		loadCities();
		s.route(null, "/matrix/sysinfo/client/version\\.xml", MatrixApi::version);
		s.route(null, "/matrix/user/id/tmp\\.xml", MatrixApi::tempUid);
		s.route(null, "/matrix/location/version\\.xml", c -> c.xml("<data code=\"0\" version=\"" + StubServer.esc(sCityVersion) + "\"/>"));
		s.route(null, "/matrix/location/grouped/list\\.xml", MatrixApi::cityList);
		s.route("GET", "/apk/matrix-([0-9.]+)\\.apk", MatrixApi::apk);
	}

	private static synchronized void loadReleases() {
		sReleases.clear();
		for (String line : StubServer.readData("start/releases.txt").split("\n")) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", 3);
			sReleases.add(new Release(f[0].trim(), "Y".equals(f[1].trim()), f.length > 2 ? f[2].trim() : ""));
		}
	}

	/** Publishes a newer release, as the operator would by uploading an APK. */
	public static synchronized void publish(String version, boolean force, String desc) {
		sReleases.add(new Release(version, force, desc));
	}

	/** Back to the releases of the data file. */
	public static void resetReleases() {
		loadReleases();
	}

	/**
	 * The latest release; forceUpdate is Y when a release newer than the client's version is
	 * marked forced. The About screen asks with user_id, the start screen with uid.
	 */
	private static void version(StubServer.Call c) throws IOException {
		String client = c.p("client_version");
		if (client == null || client.isEmpty()) {
			c.xml("<data code=\"1\"><message>缺少客户端版本号</message></data>");
			return;
		}
		Release latest;
		boolean force = false;
		synchronized (MatrixApi.class) {
			latest = sReleases.get(sReleases.size() - 1);
			for (Release r : sReleases) {
				if (compare(r.version, client) > 0 && r.force) {
					force = true;
				}
			}
		}
		boolean newer = compare(latest.version, client) > 0;
		c.xml("<data code=\"0\" version=\"" + StubServer.esc(latest.version) + "\" forceUpdate=\"" + (force ? "Y" : "N")
				+ "\"><reason>" + (newer ? "有新版本" : "已是最新版本") + "</reason><desc>" + StubServer.esc(latest.desc)
				+ "</desc><urls><url>http://download.vendor.example/apk/matrix-" + StubServer.esc(latest.version)
				+ ".apk</url></urls></data>");
	}

	/** The APK of a known release (every release ships the same placeholder package here). */
	private static void apk(StubServer.Call c) throws IOException {
		String version = c.match.group(1);
		boolean known = false;
		synchronized (MatrixApi.class) {
			for (Release r : sReleases) {
				known |= r.version.equals(version);
			}
		}
		if (!known) {
			c.send(404, "text/plain", "no such release".getBytes("UTF-8"));
			return;
		}
		c.send(200, "application/vnd.android.package-archive", Files.readAllBytes(StubServer.data("start/matrix.apk")));
	}

	/** Compares dotted versions numerically: 1.10.0 is above 1.9.2. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0;
			int q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A temporary user id: the one the client sends back if this server issued it, else a new one. */
	private static void tempUid(StubServer.Call c) throws IOException {
		String uid = c.p("uid");
		synchronized (MatrixApi.class) {
			if (uid == null || !sTempUids.contains(uid)) {
				uid = String.valueOf(sNextTempUid++);
				sTempUids.add(uid);
			}
		}
		c.xml("<data code=\"0\" uid=\"" + uid + "\"/>");
	}

	/** Whether this server issued the id as a temporary user id. */
	public static synchronized boolean isTempUid(String uid) {
		return sTempUids.contains(uid);
	}

	private static synchronized void loadCities() {
		sCities.clear();
		try {
			String path = System.getProperty("stub.cities", "src/main/res/xml/city_list.xml");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(Files.newInputStream(Paths.get(path)));
			sCityVersion = doc.getDocumentElement().getAttribute("version");
			NodeList list = doc.getElementsByTagName("location");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				City city = new City();
				city.id = e.getAttribute("id");
				city.name = text(e, "name");
				city.pinyin = text(e, "namePinyin");
				city.lat = text(e, "lat");
				city.lng = text(e, "lng");
				city.hotIndex = text(e, "hotIndex");
				city.subSystem = text(e, "supportedSubSystem");
				sCities.put(city.id, city);
			}
		} catch (Exception e) {
			throw new IllegalStateException("city list", e);
		}
	}

	/** Adds a city to the list and raises the list's version by one, as the operator does. */
	public static synchronized void addCity(String id, String name, String pinyin, String lat, String lng, String subSystem) {
		City city = new City();
		city.id = id;
		city.name = name;
		city.pinyin = pinyin;
		city.lat = lat;
		city.lng = lng;
		city.subSystem = subSystem;
		sCities.put(id, city);
		sCityVersion = String.valueOf(parse(sCityVersion) + 1);
	}

	/** Back to the bundled city list and its version. */
	public static void resetCities() {
		loadCities();
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	/** The cities by id, in list order. */
	static synchronized Map<String, City> cities() {
		return new LinkedHashMap<String, City>(sCities);
	}

	/**
	 * Without parent_id: every city, grouped by the first letter of its pinyin. With parent_id
	 * (a city id): that city's hot places, which the hotel part answers.
	 */
	private static void cityList(StubServer.Call c) throws Exception {
		if (c.p("parent_id") != null) {
			HotelApi.regions(c);
			return;
		}
		Map<String, List<City>> groups = new java.util.TreeMap<String, List<City>>();
		for (City city : cities().values()) {
			String letter = city.pinyin.substring(0, 1).toUpperCase();
			groups.computeIfAbsent(letter, k -> new ArrayList<City>()).add(city);
		}
		StringBuilder b = new StringBuilder("<data code=\"0\"><locationGroups version=\"").append(StubServer.esc(sCityVersion)).append("\">");
		for (Map.Entry<String, List<City>> g : groups.entrySet()) {
			b.append("<locationGroup id=\"").append(g.getKey()).append("\" name=\"").append(g.getKey()).append("\"><locations>");
			for (City city : g.getValue()) {
				b.append("<location id=\"").append(StubServer.esc(city.id)).append("\"><name>").append(StubServer.esc(city.name))
						.append("</name><namePinyin>").append(StubServer.esc(city.pinyin)).append("</namePinyin><lat>")
						.append(city.lat).append("</lat><lng>").append(city.lng).append("</lng>");
				if (city.hotIndex != null) {
					b.append("<hotIndex>").append(city.hotIndex).append("</hotIndex>");
				}
				b.append("<supportedSubSystem>").append(city.subSystem).append("</supportedSubSystem></location>");
			}
			b.append("</locations></locationGroup>");
		}
		c.xml(b.append("</locationGroups></data>").toString());
	}
}

package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in server part: the rules host (dl.dropboxusercontent.com) that the app asks for the
 * railway rules' version (/s/.../rules_version_230.xml: data code 0 and the version) and downloads
 * the rules from (/s/.../rules_230.xml). The version is the one of data/rules/version.txt; the
 * rules are the app's bundled src/main/assets/rules.xml under that version.
 */
public final class RulesHost {

	private static final String RULES = "src/main/assets/rules.xml";

	private static String sVersion;

	private RulesHost() {
	}

	static void register(StubServer s) {
		s.route("GET", "/s/\\w+/rules_version_\\d+\\.xml",
				c -> c.xml("<data code=\"0\"><version>" + version() + "</version></data>"));
		s.route("GET", "/s/\\w+/rules_\\d+\\.xml", c -> c.send(200, "text/xml; charset=UTF-8",
				new String(Files.readAllBytes(Paths.get(RULES)), StandardCharsets.UTF_8)
						.replaceFirst("<rules version=\"[^\"]*\"", "<rules version=\"" + version() + "\"")
						.getBytes(StandardCharsets.UTF_8)));
	}

	/** For tests only: publishes another version; null publishes the data file's again. */
	public static synchronized void setVersion(String version) {
		sVersion = version;
	}

	private static synchronized String version() {
		if (sVersion == null) {
			for (String line : StubServer.readData("rules/version.txt").split("\n")) {
				if (sVersion == null && !line.startsWith("#") && !line.trim().isEmpty()) {
					sVersion = line.trim();
				}
			}
		}
		return sVersion;
	}
}

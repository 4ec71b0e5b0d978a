package stubserver;

/** Stand-in server part: the railway site, as the rules file (assets/rules.xml) addresses it. */
final class RailwaySite {

	private RailwaySite() {
	}

	static void register(StubServer s) {
	}
}

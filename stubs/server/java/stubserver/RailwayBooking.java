package stubserver;

/** Stand-in server part: the railway site, as the rules file (assets/rules.xml) addresses it. */
final class RailwayBooking {

	private RailwayBooking() {
	}

	static void register(StubServer s) {
	}
}

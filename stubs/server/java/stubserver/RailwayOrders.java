package stubserver;

/** Stand-in server part: the railway site, as the rules file (assets/rules.xml) addresses it. */
final class RailwayOrders {

	private RailwayOrders() {
	}

	static void register(StubServer s) {
	}
}

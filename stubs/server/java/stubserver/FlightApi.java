package stubserver;

/** Stand-in server part: the flight JSON API (/chumener/...). */
final class FlightApi {

	private FlightApi() {
	}

	static void register(StubServer s) {
	}
}

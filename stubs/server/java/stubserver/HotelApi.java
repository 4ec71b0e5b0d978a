package stubserver;

/** Stand-in server part: the hotel XML API (/matrix/hf/shopfront/..., regions). */
final class HotelApi {

	private HotelApi() {
	}

	static void register(StubServer s) {
	}
}

package stubserver;

/** Stand-in server part: the hotel XML API (/matrix/hf/..., /matrix/order/..., /matrix/payment/...). */
final class HotelApi {

	private HotelApi() {
	}

	static void register(StubServer s) {
	}
}

package stubserver;

/** Stand-in server part: the hotel order and payment XML API (/matrix/order/..., /matrix/payment/..., guarantee banks). */
final class HotelOrderApi {

	private HotelOrderApi() {
	}

	static void register(StubServer s) {
	}
}

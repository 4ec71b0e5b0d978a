package stubserver;

/** Stand-in server part: the matrix XML API for promotions, recommended apps, feedback. */
final class MiscApi {

	private MiscApi() {
	}

	static void register(StubServer s) {
	}
}

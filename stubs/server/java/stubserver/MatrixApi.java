package stubserver;

/** Stand-in server part: the matrix XML API: start, version, users, cities, promotions, feedback, recommended apps. */
final class MatrixApi {

	private MatrixApi() {
	}

	static void register(StubServer s) {
	}
}

package stubserver;

/** Stand-in server part: the matrix XML API for the start: client version, temporary user ids, city versions and lists. */
final class MatrixApi {

	private MatrixApi() {
	}

	static void register(StubServer s) {
	}
}

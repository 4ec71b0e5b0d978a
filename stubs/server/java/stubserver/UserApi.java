package stubserver;

/** Stand-in server part: the matrix XML API for accounts: verify codes, register, login, password reset, profile edits. */
final class UserApi {

	private UserApi() {
	}

	static void register(StubServer s) {
	}
}

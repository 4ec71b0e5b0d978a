package stubserver;

/** Stand-in server part: the train agent JSON API (/pur/...). */
final class TrainAgentApi {

	private TrainAgentApi() {
	}

	static void register(StubServer s) {
	}
}

package stub.server;

/** TODO(owner): commands of this area. */
public class ChatApi implements Api {
	@Override
	public void register(BackendServer server) {
	}
}

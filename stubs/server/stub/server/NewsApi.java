package stub.server;

/** TODO(owner): commands of this area. */
public class NewsApi implements Api {
	@Override
	public void register(BackendServer server) {
	}
}

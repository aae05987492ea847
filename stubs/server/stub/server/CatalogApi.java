package stub.server;

/** TODO(owner): commands of this area. */
public class CatalogApi implements Api {
	@Override
	public void register(BackendServer server) {
	}
}

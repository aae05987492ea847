package stub.server;

/** One area of the backend: registers its commands (and any raw HTTP contexts) on the server. */
public interface Api {
	void register(BackendServer server);
}

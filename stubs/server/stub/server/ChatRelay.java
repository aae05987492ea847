package stub.server;

/** TODO(chat owner): the chat relay over TCP (line-delimited JSON). */
public class ChatRelay {
	private final int port;

	ChatRelay(BackendServer server, int port) {
		this.port = port;
	}

	public void start() {
	}

	public void stop() {
	}

	public int port() {
		return port;
	}
}

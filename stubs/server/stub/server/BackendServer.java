package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's backend, which can't be had: one HTTP server on 127.0.0.1 that answers
 * the commands the app's *Util classes post (see stubs/README.md), with its state in a Store.
 * Each area of the API is an {@link Api}; the chat relay runs beside it.
 */
public class BackendServer {

	/** The areas, each with its own sql/<name>.sql (schema and seed rows), loaded in this order. */
	static final String[] SCRIPTS = { "account.sql", "catalog.sql", "contacts.sql", "chat.sql", "records.sql", "news.sql" };

	public final Store db;
	public final HttpServer http;
	public ChatRelay relay;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Set<String> paths = new HashSet<String>();

	public BackendServer(int httpPort, int chatPort) throws Exception {
		db = new Store(SCRIPTS);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		relay = new ChatRelay(this, chatPort);
		Api[] apis = { new AccountApi(), new CatalogApi(), new ContactsApi(), new ChatApi(), new RecordsApi(),
				new NewsApi(), new FileApi() };
		for (Api api : apis) {
			api.register(this);
		}
	}

	public void start() {
		http.start();
		relay.start();
	}

	public void stop() throws Exception {
		http.stop(0);
		relay.stop();
		db.close();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + httpPort();
	}

	/** Registers the handler of one command under a path such as "/register". */
	public void on(String path, int cmd, Handler handler) {
		if (paths.add(path)) {
			http.createContext(path, this::serve);
		}
		handlers.put(path + "#" + cmd, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		JSONObject head = new JSONObject(true);
		JSONObject answer = new JSONObject(true);
		answer.put("head", head);
		try {
			Request req = new Request(JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Handler h = handlers.get(ex.getHttpContext().getPath() + "#" + req.cmd);
			if (h == null) {
				throw new ApiError(404, "unknown command " + req.cmd);
			}
			JSONObject body = h.handle(req);
			head.put("state", 0);
			head.put("msg", "ok");
			if (body != null) {
				answer.put("body", body);
			}
		} catch (ApiError e) {
			head.put("state", e.state);
			head.put("msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			head.put("state", 500);
			head.put("msg", String.valueOf(e));
		}
		send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Runs the server alone until stopped: java stub.server.BackendServer [httpPort] [chatPort]. */
	public static void main(String[] args) throws Exception {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 5800);
		s.start();
		System.out.println("backend on " + s.baseUrl() + ", chat relay on port " + s.relay.port());
	}
}

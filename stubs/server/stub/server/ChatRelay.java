package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat relay, replacing the chat server the app's native chat library talks to: line-delimited
 * JSON over TCP on 127.0.0.1 (see stubs/README.md, "### chat"). A login is checked against the
 * user's check code (users.chcode); messages are routed by user id, each stored in chat_msg with
 * its id and time, handed at once to a receiver who is online (delivered = 1) and otherwise kept as
 * an offline message, which /chat 30001 counts and 30003 hands out.
 */
public class ChatRelay {
	private final BackendServer server;
	private final ServerSocket serverSocket;
	private final Map<Integer, Client> online = new ConcurrentHashMap<Integer, Client>();
	private final Set<Client> clients = ConcurrentHashMap.newKeySet();

	ChatRelay(BackendServer server, int port) throws IOException {
		this.server = server;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Client c = new Client(serverSocket.accept());
					clients.add(c);
					Thread reader = new Thread(c::run, "chat-client");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "chat-relay");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Client c : clients) {
			c.close();
		}
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Whether a chat library is logged in as this user now. */
	public boolean isOnline(int userId) {
		return online.containsKey(userId);
	}

	/** One connected chat library. */
	private class Client {
		private final Socket socket;
		private final OutputStream out;
		private int userId;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					handle(JSON.parseObject(line));
				}
			} catch (Exception e) {
				// connection gone
			} finally {
				close();
			}
		}

		private void handle(JSONObject req) throws Exception {
			switch (req.getString("type")) {
			case "login":
				JSONObject user = server.db.one("SELECT user_id FROM users WHERE user_id = ? AND chcode = ?",
						req.getIntValue("userId"), req.getString("chcode"));
				JSONObject ans = new JSONObject(true);
				ans.put("order", 3);
				if (user == null) {
					ans.put("ret", 1);
					ans.put("error", "check code mismatch");
				} else {
					userId = req.getIntValue("userId");
					online.put(userId, this);
					ans.put("ret", 0);
					ans.put("error", "");
				}
				write(ans);
				break;
			case "send":
				send(req);
				break;
			case "logout":
				online.remove(userId, this);
				userId = 0;
				break;
			default:
				break;
			}
		}

		private void send(JSONObject req) throws Exception {
			JSONObject ans = new JSONObject(true);
			ans.put("order", 23);
			ans.put("sequence", req.getIntValue("sequence"));
			long now = System.currentTimeMillis();
			if (userId == 0) {
				ans.put("status", 1);
				ans.put("msgId", 0);
			} else {
				int msgId = server.db.insert("INSERT INTO chat_msg (from_id, from_type, to_id, to_type, msg_type, content, "
						+ "file_size, time_len, create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", userId,
						req.getIntValue("fromType"), req.getIntValue("toId"), req.getIntValue("toType"),
						req.getIntValue("msgtype"), req.getString("msg"), req.getIntValue("fileSize"),
						req.getIntValue("timeLen"), now);
				Client peer = online.get(req.getIntValue("toId"));
				if (peer != null) {
					JSONObject msg = new JSONObject(true);
					msg.put("order", 22);
					msg.put("fromId", userId);
					msg.put("fromType", req.getIntValue("fromType"));
					msg.put("toId", req.getIntValue("toId"));
					msg.put("toType", req.getIntValue("toType"));
					msg.put("msgtype", req.getIntValue("msgtype"));
					msg.put("msg", req.getString("msg"));
					msg.put("fileSize", req.getIntValue("fileSize"));
					msg.put("timeLen", req.getIntValue("timeLen"));
					msg.put("msgId", msgId);
					msg.put("time", now / 1000);
					// delivered before it is handed over: the receiver may ask for its offline messages at once
					server.db.update("UPDATE chat_msg SET delivered = 1 WHERE msg_id = ?", msgId);
					if (!peer.write(msg)) {
						server.db.update("UPDATE chat_msg SET delivered = 0 WHERE msg_id = ?", msgId);
					}
				}
				ans.put("status", 0);
				ans.put("msgId", msgId);
			}
			ans.put("time", now / 1000);
			write(ans);
		}

		synchronized boolean write(JSONObject json) {
			try {
				out.write((json.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			if (userId != 0) {
				online.remove(userId, this);
			}
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

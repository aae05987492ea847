package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Area "chat": the conversations and the history the chat relay stores (/chat 30001-30003), and
 * the weather service's answer (GET /weather?areaid=...). See stubs/README.md, "### chat".
 */
public class ChatApi implements Api {

	@Override
	public void register(BackendServer s) {
		// SESSIONLIST: per peer the latest message, with the count of the peer's messages not yet
		// handed to the user (offLineCount); a conversation deleted by 30002 shows again with a newer
		// message.
		s.on("/chat", 30001, req -> {
			int userId = req.i("userId");
			List<JSONObject> rows = s.db.query("SELECT m.msg_id AS \"sessionId\", u.user_id AS \"userId\", "
					+ "u.user_type AS \"uerType\", u.user_name AS \"userName\", u.sex AS \"sex\", "
					+ "u.head_portrait AS \"headPortrait\", m.msg_id AS \"msgId\", m.msg_type AS \"msgType\", "
					+ "m.content AS \"content\", m.create_time AS \"createTime\", "
					+ "(SELECT COUNT(*) FROM chat_msg o WHERE o.from_id = u.user_id AND o.to_id = ? AND o.delivered = 0) "
					+ "AS \"offLineCount\" FROM chat_msg m "
					+ "JOIN users u ON u.user_id = CASE WHEN m.from_id = ? THEN m.to_id ELSE m.from_id END "
					+ "WHERE m.msg_id IN (SELECT MAX(msg_id) FROM chat_msg WHERE from_id = ? OR to_id = ? "
					+ "GROUP BY CASE WHEN from_id = ? THEN to_id ELSE from_id END) "
					+ "AND NOT EXISTS (SELECT 1 FROM chat_session_del d WHERE d.user_id = ? AND d.other_id = u.user_id "
					+ "AND d.msg_id >= m.msg_id) ORDER BY m.msg_id DESC",
					userId, userId, userId, userId, userId, userId);
			JSONObject body = new JSONObject();
			body.put("SESSIONLIST", rows);
			return body;
		});
		// Deletes the conversation with otherId from the user's list, up to its latest message.
		s.on("/chat", 30002, req -> {
			int userId = req.i("userId");
			int otherId = req.i("otherId");
			s.db.update("MERGE INTO chat_session_del (user_id, other_id, msg_id) KEY (user_id, other_id) VALUES (?, ?, "
					+ "(SELECT COALESCE(MAX(msg_id), 0) FROM chat_msg WHERE (from_id = ? AND to_id = ?) OR (from_id = ? AND to_id = ?)))",
					userId, otherId, userId, otherId, otherId, userId);
			return new JSONObject();
		});
		// CHATLIST: the messages between userId and friendsId, newest first (inorder 1), pageSize of
		// them below msgId (0: from the newest). Those handed to the asking user count as delivered.
		s.on("/chat", 30003, req -> {
			int userId = req.i("userId");
			int friendsId = req.i("friendsId");
			int msgId = req.i("msgId");
			List<JSONObject> rows = s.db.query("SELECT msg_id AS \"msgId\", from_id AS \"fromId\", to_id AS \"toId\", "
					+ "msg_type AS \"msgType\", content AS \"content\", file_size AS \"fileSize\", time_len AS \"timeLen\", "
					+ "create_time AS \"createTime\" FROM chat_msg WHERE ((from_id = ? AND to_id = ?) OR (from_id = ? AND to_id = ?)) "
					+ "AND (? = 0 OR msg_id < ?) ORDER BY msg_id DESC LIMIT ?",
					userId, friendsId, friendsId, userId, msgId, msgId, req.i("pageSize"));
			if (!rows.isEmpty() && (req.userId == userId || req.userId == friendsId)) {
				s.db.update("UPDATE chat_msg SET delivered = 1 WHERE to_id = ? AND from_id = ? AND msg_id BETWEEN ? AND ?",
						req.userId, req.userId == userId ? friendsId : userId,
						rows.get(rows.size() - 1).getIntValue("msgId"), rows.get(0).getIntValue("msgId"));
			}
			JSONObject body = new JSONObject();
			body.put("CHATLIST", rows);
			return body;
		});
		s.http.createContext("/weather", ex -> weather(s, ex));
	}

	/** The forecast of an area id: {"f": {"f1": [{"fa", "fb", "fc", "fd"}, ...]}}, one entry a day. */
	private void weather(BackendServer s, HttpExchange ex) throws IOException {
		String areaid = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			if (kv.startsWith("areaid=")) {
				areaid = URLDecoder.decode(kv.substring(7), StandardCharsets.UTF_8);
			}
		}
		try {
			List<JSONObject> days = s.db.query("SELECT fa AS \"fa\", fb AS \"fb\", fc AS \"fc\", fd AS \"fd\" FROM weather "
					+ "WHERE areaid = ? ORDER BY day_no", areaid);
			if (days.isEmpty()) {
				BackendServer.send(ex, 404, "text/plain", "unknown area".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject f = new JSONObject(true);
			f.put("f1", days);
			JSONObject answer = new JSONObject(true);
			answer.put("f", f);
			BackendServer.send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			BackendServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}
}

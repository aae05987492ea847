package stub.host;

import com.alibaba.fastjson.JSONObject;
import com.torviza.ndk.JNI;
import com.torviza.ndk.JNICallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's native chat library (com.torviza.ndk.JNI) under Robolectric: talks
 * line-delimited JSON over TCP to the chat relay (stub.server.ChatRelay, stubs/README.md "### chat")
 * and hands every order that comes back to JNICallBack.onRecvOrder: 3 login result, 22 message,
 * 23 send response. A send without a connection is answered at once by a failed 23, as the library
 * would.
 */
@Implements(JNI.class)
public class ShadowJNI {

	private static String host;
	private static int port;
	private static Socket socket;
	private static OutputStream out;

	@Implementation
	protected static void initJNI(String ip, int port, boolean isOpenGlEs20) {
		ShadowJNI.host = ip;
		ShadowJNI.port = port;
	}

	@Implementation
	protected static synchronized void login(int userId, int userType, String userName, String chcode, int timeSec) {
		close();
		JSONObject req = new JSONObject(true);
		req.put("type", "login");
		req.put("userId", userId);
		req.put("userType", userType);
		req.put("userName", userName);
		req.put("chcode", chcode);
		req.put("time", timeSec);
		try {
			final Socket s = new Socket(host, port);
			socket = s;
			out = s.getOutputStream();
			Thread reader = new Thread(() -> read(s), "chat-library");
			reader.setDaemon(true);
			reader.start();
			write(req);
		} catch (IOException e) {
			close();
			JSONObject ans = new JSONObject(true);
			ans.put("ret", -1);
			ans.put("error", String.valueOf(e));
			JNICallBack.onRecvOrder(3, ans.toJSONString());
		}
	}

	private static void read(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				JNICallBack.onRecvOrder(JSONObject.parseObject(line).getIntValue("order"), line);
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	@Implementation
	protected static synchronized void sendMsg(int fromId, int fromType, int toId, int toType, int msgType, String msg,
			int fileSize, int timeLen, int sequence) {
		JSONObject req = new JSONObject(true);
		req.put("type", "send");
		req.put("sequence", sequence);
		req.put("fromId", fromId);
		req.put("fromType", fromType);
		req.put("toId", toId);
		req.put("toType", toType);
		req.put("msgtype", msgType);
		req.put("msg", msg);
		req.put("fileSize", fileSize);
		req.put("timeLen", timeLen);
		if (!write(req)) {
			JSONObject ans = new JSONObject(true);
			ans.put("status", 1);
			ans.put("msgId", 0);
			ans.put("sequence", sequence);
			ans.put("time", System.currentTimeMillis() / 1000);
			JNICallBack.onRecvOrder(23, ans.toJSONString());
		}
	}

	@Implementation
	protected static synchronized void loginOutClassRoom() {
		JSONObject req = new JSONObject(true);
		req.put("type", "logout");
		write(req);
		close();
	}

	@Implementation
	protected static synchronized void releaseJNI() {
		close();
	}

	/**
	 * Back to a fresh process: no connection, no relay address. Robolectric keeps a custom shadow's
	 * statics across tests (it calls no resetter of a shadow it didn't generate); TestSupport.resetApp
	 * calls this before each test.
	 */
	public static synchronized void reset() {
		close();
		host = null;
		port = 0;
	}

	private static boolean write(JSONObject req) {
		if (out == null) {
			return false;
		}
		try {
			out.write((req.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		socket = null;
		out = null;
	}
}

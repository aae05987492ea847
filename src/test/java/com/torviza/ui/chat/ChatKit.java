package com.torviza.ui.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torviza.TestSupport;
import com.torviza.activity.MainActivity;
import com.torviza.app.TorviZaApplication;
import com.torviza.bean.DoctorUserInfo;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatMessage;
import com.torviza.ndk.JNICallbackService;
import com.torviza.web.util.Web;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import stub.host.AppHost;
import stub.server.BackendServer;

/**
 * Common ground of the chat tests: the backend with the approved doctor 张明 (90) logged in, the
 * chat library's service as the host creates it, and a second chat client playing a patient.
 */
final class ChatKit {
	static final int DOCTOR = 90;

	private ChatKit() {
	}

	/** What a login (10003) leaves: the user's check code on the server and in the app. */
	static BackendServer start() throws Exception {
		TestSupport.resetApp();
		BackendServer server = AppHost.startBackend();
		server.db.update("UPDATE users SET chcode = ? WHERE user_id = ?", "code1", DOCTOR);
		Web.setUserID(DOCTOR);
		Web.setCheckCode("code1");
		Web.setUserName("13800000001");
		DoctorUserInfo user = new DoctorUserInfo();
		user.setUserId(DOCTOR);
		user.setUserName("张明");
		user.setVerify(1);
		user.setLoginTime(System.currentTimeMillis());
		TorviZaApplication.setUser(user);
		Robolectric.buildService(JNICallbackService.class).create();
		return server;
	}

	/**
	 * The main screen on one tab; it logs in to the chat relay. Its fetches are let finish: the
	 * messages tab's reload marks no conversation open, also when one was opened meanwhile.
	 */
	static MainActivity main(BackendServer server, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", position);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> server.relay.isOnline(DOCTOR));
		TestSupport.waitForWeb();
		return a;
	}

	static IDatabaseManager.IDBMChatMessage chatMsgDBM() {
		return DatabaseManager.queryInterface(IDatabaseManager.IDBMChatMessage.class, IDatabaseManager.IDBMChatMessage.ID);
	}

	/** The local conversation with a peer, oldest first. */
	static List<ChatMessage> conversation(int peer) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		chatMsgDBM().queryPersonal(DOCTOR, 2, peer, Integer.MAX_VALUE, list);
		return list;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter draws it. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i, null, list);
	}

	/** A patient's chat client, speaking the relay's line protocol itself. */
	static class Patient implements Closeable {
		final int userId;
		private final Socket socket;
		private final OutputStream out;
		private final Map<Integer, BlockingQueue<JSONObject>> orders = new ConcurrentHashMap<Integer, BlockingQueue<JSONObject>>();

		Patient(BackendServer server, int userId) throws Exception {
			this.userId = userId;
			server.db.update("UPDATE users SET chcode = ? WHERE user_id = ?", "code" + userId, userId);
			socket = new Socket("127.0.0.1", server.relay.port());
			out = socket.getOutputStream();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = in.readLine()) != null) {
						JSONObject o = JSONObject.parseObject(line);
						queue(o.getIntValue("order")).add(o);
					}
				} catch (IOException e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			write(new JSONObject().fluentPut("type", "login").fluentPut("userId", userId).fluentPut("userType", 2)
					.fluentPut("chcode", "code" + userId));
			assertEquals(0, next(3).getIntValue("ret"));
		}

		BlockingQueue<JSONObject> queue(int order) {
			return orders.computeIfAbsent(order, k -> new LinkedBlockingQueue<JSONObject>());
		}

		/** The next order of this type, idling the app's main looper while waiting. */
		JSONObject next(int order) {
			TestSupport.waitFor(() -> !queue(order).isEmpty());
			return queue(order).poll();
		}

		/** Sends to the doctor; returns the relay's message id. */
		int send(int msgtype, String msg) throws IOException {
			write(new JSONObject().fluentPut("type", "send").fluentPut("sequence", 1).fluentPut("fromType", 2)
					.fluentPut("toId", DOCTOR).fluentPut("toType", 1).fluentPut("msgtype", msgtype).fluentPut("msg", msg));
			return next(23).getIntValue("msgId");
		}

		private void write(JSONObject o) throws IOException {
			out.write((o.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}

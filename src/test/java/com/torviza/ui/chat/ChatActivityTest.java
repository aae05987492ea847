/*
 * Drives the chat screen end to end under Robolectric against a stub backend and relay. Each test
 * starts a fresh backend through ChatKit.start, often logs the doctor in with ChatKit.main, and
 * plays the peer with a ChatKit.Patient socket client that reads the orders the relay forwards.
 * Screens are checked by drawing list rows with ChatKit.row and reading their text. The local
 * store is checked through ChatKit.conversation and the unread marker queryIsThere. The tests
 * cover reading and sending with emotions, picking and capturing media, resending failed messages
 * after a login, dropping a duplicate incoming order, and the delete cell on emotion pages.
 */
package com.torviza.ui.chat;

import static com.torviza.ui.chat.ChatKit.DOCTOR;
import static com.torviza.ui.chat.ChatKit.conversation;
import static com.torviza.ui.chat.ChatKit.row;
import static com.torviza.ui.chat.ChatKit.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torviza.TestSupport;
import com.torviza.activity.MCamera;
import com.torviza.activity.MainActivity;
import com.torviza.activity.VideoPlayActivity;
import com.torviza.activity.ViewPagerActivity;
import com.torviza.app.TorviZaApplication;
import com.torviza.entity.ChatFriend;
import com.torviza.ndk.JNI;
import com.torviza.ndk.JNICallBack;
import com.torviza.ndk.JNICallbackService;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import stub.server.BackendServer;

/** Chat: a conversation with a patient (a second chat client), media, resending, the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * A fresh backend for each test, started in setUp and stopped in tearDown.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = ChatKit.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** The emotion page whose first cell is this face. */
	private static GridView page(ViewPager pager, int face) {
		// Pages are matched by the drawable in their first cell, not by child index, because the
		// pager keeps only some pages as children and their order among children need not follow
		// page order; with no match the test fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (((Map<?, ?>) grid.getAdapter().getItem(0)).get("image").equals(face)) {
				return grid;
			}
		}
		throw new AssertionError("page not shown");
	}

	private static void tap(GridView grid, int position) {
		// Clicks with a null view, so the item listener has to work from the position and id
		// alone.
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
	}

	private static ChatActivity openChat(int userId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CHFRIEND",
				new ChatFriend(userId, 2, 1, name, null));
		// setup() runs the full create, start and resume cycle, so the screen is live before the
		// test touches it.
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void chatWithAPatientFromTheList() throws Exception {
		// Opens tab 0 and the relay login; it returns once the doctor is online and the pending
		// web calls have ended.
		MainActivity main = ChatKit.main(server, 0);
		ChatKit.Patient patient = new ChatKit.Patient(server, 3);
		patient.send(0, "医生您好");
		ListView sessions = (ListView) main.findViewById(R.id.listview);
		// the conversation shows in the list, unread
		TestSupport.waitFor(() -> ChatKit.chatMsgDBM().queryIsThere(DOCTOR, 3) == 1 && sessions.getAdapter().getCount() == 2);
		// The two rows (this patient and the welcome conversation) come in no fixed order, so the
		// patient's row is found by its title; if row 0 has the other title, at becomes 1.
		int at = "王强".equals(text(row(sessions, 0), R.id.tv_title)) ? 0 : 1;
		assertEquals("1", text(row(sessions, at), R.id.drop));
		// the list's reload on the message has answered
		TestSupport.waitForWeb();
		// The click waits for waitForWeb because a reload still in flight could mark no
		// conversation open after the chat has opened.
		sessions.performItemClick(null, at, at);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

		// The controller is kept so the screen can be destroyed later, which closes the
		// conversation.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = controller.get();
		ListView lv = (ListView) chat.findViewById(R.id.lvChat);
		assertEquals("王强", text(chat.getWindow().getDecorView(), R.id.chat_title));
		assertEquals(1, lv.getAdapter().getCount());
		// Opening the conversation clears its unread marker from 1 to 0.
		assertEquals(0, ChatKit.chatMsgDBM().queryIsThere(DOCTOR, 3));

		// text with an emotion: the face shows as an image in the input
		chat.findViewById(R.id.btnEmotion).performClick();
		ViewPager emotions = (ViewPager) chat.findViewById(R.id.vpEmotion);
		TestSupport.waitFor(() -> emotions.getChildCount() > 0);
		// face000 is the first face of its page; tapping cell 0 puts that face's code into the
		// input, drawn as one ImageSpan, as the next asserts check.
		tap(page(emotions, R.drawable.face000), 0);
		EditText input = (EditText) chat.findViewById(R.id.etInput);
		input.append("好的");
		assertEquals("[微笑]好的", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		chat.findViewById(R.id.btnSend).performClick();
		// The sent message is listed at once, before the relay confirms it.
		assertEquals(2, lv.getAdapter().getCount());

		// Blocks, idling the main looper, until the relay forwards the doctor's message to the
		// patient as an order 22 carrying the text, sender and message id.
		JSONObject got = patient.next(22);
		assertEquals("[微笑]好的", got.getString("msg"));
		assertEquals(DOCTOR, got.getIntValue("fromId"));
		// sent: status 1 with the relay's message id
		TestSupport.waitFor(() -> conversation(3).get(1).getStatus() == 1);
		assertEquals(got.getIntValue("msgId"), conversation(3).get(1).getMessageId());
		// Once the message is sent, the status label is hidden.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_chat_status).getVisibility());
		CharSequence bubble = ((android.widget.TextView) row(lv, 1).findViewById(R.id.tv_chat_content)).getText();
		assertEquals(1, ((Spanned) bubble).getSpans(0, bubble.length(), ImageSpan.class).length);

		// the answer shows live and is read
		patient.send(0, "谢谢医生");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
		// While the conversation is on screen, an incoming message leaves the unread marker at 0.
		assertEquals(0, ChatKit.chatMsgDBM().queryIsThere(DOCTOR, 3));

		// with the conversation closed, the next one is stored unread and counted
		controller.pause().stop().destroy();
		patient.send(0, "还有一个问题");
		TestSupport.waitFor(() -> ChatKit.chatMsgDBM().queryIsThere(DOCTOR, 3) == 1);
		// Four stored messages: the first question, the reply, the answer and this one.
		assertEquals(4, conversation(3).size());
		// the badge: this one and the unread welcome message
		View tab = (View) main.findViewById(R.id.bottom_ll_news).getParent();
		TestSupport.waitFor(() -> "2".equals(text(tab, R.id.drop)));
		patient.close();
	}

	@Test
	public void picturesAndVideos() throws Exception {
		// The login is needed so that the relay routes the doctor's messages to the patient.
		ChatKit.main(server, 0);
		ChatKit.Patient patient = new ChatKit.Patient(server, 3);
		ChatActivity chat = openChat(3, "王强");
		chat.findViewById(R.id.btnMore).performClick();
		ViewPager menu = (ViewPager) chat.findViewById(R.id.vpMenu);
		TestSupport.waitFor(() -> menu.getChildCount() > 0);
		// The first page of the more-menu: cell 0 picks from the gallery and cell 3 starts the
		// camera.
		GridView grid = (GridView) menu.getChildAt(0);

		// a picture from the gallery: uploaded, sent as its URL
		File jpg = new File(chat.getCacheDir(), "ct.jpg");
		// Four known bytes, so the upload can be recognized by its length when it is fetched back.
		Files.write(jpg.toPath(), new byte[] { 1, 2, 3, 4 });
		tap(grid, 0);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Feeding the pick result back runs the activity's result handling, which uploads the file
		// and sends its URL.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		JSONObject got = patient.next(22);
		assertEquals(1, got.getIntValue("msgtype"));
		String url = got.getString("msg");
		// The URL points at the stub backend, so the test can download it directly.
		assertTrue(url.startsWith(server.baseUrl()));
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(4, in.readAllBytes().length);
		}

		// a video from the camera
		File mp4 = new File(chat.getCacheDir(), "ct.mp4");
		Files.write(mp4.toPath(), new byte[] { 5, 6, 7 });
		tap(grid, 3);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MCamera.class.getName(), camera.intent.getComponent().getClassName());
		// The camera is started with state 3 and answered with result code 1 and a thumb path,
		// which is what the result handling reads here.
		assertEquals(3, camera.intent.getIntExtra("state", 0));
		shadowOf(chat).receiveResult(camera.intent, 1, new Intent().putExtra("thumb", mp4.getPath()));
		got = patient.next(22);
		assertEquals(3, got.getIntValue("msgtype"));

		// the patient's picture opens in the viewer, the video in the player
		patient.send(1, url);
		patient.send(3, got.getString("msg"));
		ListView lv = (ListView) chat.findViewById(R.id.lvChat);
		// Rows 0 and 1 are the doctor's picture and video, rows 2 and 3 the patient's.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.iv_chat_content).getVisibility());
		lv.performItemClick(null, 2, 2);
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the URL as the first element of a string array.
		assertEquals(url, viewer.getStringArrayExtra("key_url")[0]);
		lv.performItemClick(null, 3, 3);
		Intent player = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(got.getString("msg"), player.getStringExtra("view_url"));
		patient.close();
	}

	@Test
	public void unsentMessagesAreSentAfterTheLogin() throws Exception {
		// before the chat login the library answers the send as failed
		ChatActivity chat = openChat(4, "赵敏");
		((EditText) chat.findViewById(R.id.etInput)).setText("明天复诊");
		// No ChatKit.main has run yet, so the relay login has not happened and the send ends with
		// status 2.
		chat.findViewById(R.id.btnSend).performClick();
		TestSupport.waitFor(() -> conversation(4).get(0).getStatus() == 2);
		ListView lv = (ListView) chat.findViewById(R.id.lvChat);
		assertEquals("发送失败", text(row(lv, 0), R.id.tv_chat_status));
		// With the screen finished, the resend at login has to work from the stored message alone.
		chat.finish();

		// the login sends it again
		ChatKit.main(server, 0);
		TestSupport.waitFor(() -> conversation(4).get(0).getStatus() == 1);
		// Reads the server's own row for the resent message id, so the test knows the message
		// reached the backend with its original text and recipient.
		JSONObject stored = server.db.one("SELECT content AS \"c\", to_id AS \"to\" FROM chat_msg WHERE msg_id = ?",
				conversation(4).get(0).getMessageId());
		assertEquals("明天复诊", stored.getString("c"));
		assertEquals(4, stored.getIntValue("to"));

		// the link drops, a message fails; the next login (a reconnect) sends it
		JNI.releaseJNI();
		chat = openChat(4, "赵敏");
		((EditText) chat.findViewById(R.id.etInput)).setText("带上化验单");
		chat.findViewById(R.id.btnSend).performClick();
		TestSupport.waitFor(() -> conversation(4).get(1).getStatus() == 2);
		// Logging in again as the current user resends the failed message, as a reconnect would.
		JNICallbackService.initLogin(TorviZaApplication.getUser_2());
		TestSupport.waitFor(() -> conversation(4).get(1).getStatus() == 1);
	}

	@Test
	public void aMessageHandedOverTwiceIsStoredOnce() {
		// One order with one message id, handed over twice, so the second copy is a duplicate.
		String order = "{\"fromId\":4,\"fromType\":2,\"toId\":90,\"toType\":1,\"msgtype\":0,\"msg\":\"您好\","
				+ "\"fileSize\":0,\"timeLen\":0,\"msgId\":7001,\"time\":1700000000}";
		JNICallBack.onRecvOrder(22, order);
		JNICallBack.onRecvOrder(22, order);
		// Runs the work the callbacks posted to the main looper before the store is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, conversation(4).size());
		// The order's time is in seconds and is stored in milliseconds: 1700000000 × 1000 =
		// 1700000000000.
		assertEquals(1700000000000L, conversation(4).get(0).getCreateDate());
		// The single stored copy is still counted as unread.
		assertEquals(1, ChatKit.chatMsgDBM().queryIsThere(DOCTOR, 4));
	}

	@Test
	public void theDeleteCellWorksOnEveryEmotionPage() {
		ChatActivity chat = openChat(4, "赵敏");
		chat.findViewById(R.id.btnEmotion).performClick();
		ViewPager emotions = (ViewPager) chat.findViewById(R.id.vpEmotion);
		TestSupport.waitFor(() -> emotions.getChildCount() > 0);
		// Jumps to page 4 without animation; the pager then holds two children, pages 3 and 4.
		emotions.setCurrentItem(4, false);
		TestSupport.waitFor(() -> emotions.getChildCount() == 2);
		EditText input = (EditText) chat.findViewById(R.id.etInput);
		String[] codes = chat.getResources().getStringArray(R.array.emotion_array);

		// the last page (4 faces) was built before page 3
		GridView last = page(emotions, R.drawable.face080);
		// The last page has four faces plus the delete cell, so 5 cells.
		assertEquals(5, last.getAdapter().getCount());
		tap(last, 1);
		// Cell 1 of a page that starts at face 80 is face 81, so its code is codes[81].
		assertEquals(codes[81], input.getText().toString());
		tap(last, 4);
		// The delete cell is last, here position 4. One tap removes the whole face code, not one
		// character.
		assertEquals("", input.getText().toString());
		GridView third = page(emotions, R.drawable.face060);
		// A full page has 20 faces: position 19 is face 60 + 19 = 79, and position 20 is the
		// delete cell.
		tap(third, 19);
		assertEquals(codes[79], input.getText().toString());
		tap(third, 20);
		assertEquals("", input.getText().toString());
	}
}

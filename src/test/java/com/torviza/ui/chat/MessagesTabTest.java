/*
 * Covers the main screen and its messages tab against a stub backend and relay. The cases are tab
 * switching, the startup fetches of friends, groups and customer service, and conversations built
 * from messages a patient sent while the doctor was offline. Also covered are the weather card,
 * swipe deletion, a tab change while the offline-message request is held open, message search by
 * text or pinyin, and a push-notification tap. Offline messages are written by a ChatKit.Patient
 * before ChatKit.main logs the doctor in, so they reach the app only after its login. Counts and
 * badges are read by drawing list rows with ChatKit.row.
 */
package com.torviza.ui.chat;

import static com.torviza.ui.chat.ChatKit.row;
import static com.torviza.ui.chat.ChatKit.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torviza.TestSupport;
import com.torviza.activity.ApplyListActivity;
import com.torviza.activity.MainActivity;
import com.torviza.activity.SerachMessagActivity;
import com.torviza.app.TorviZaApplication;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatFriend;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import stub.server.BackendServer;

/** The main screen, the messages tab, searching messages, a push notification tap. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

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

	/** The patient writes while the doctor is offline. */
	private void offline(int patient, String... texts) throws Exception {
		// Each send waits for the relay's acknowledgement, and the socket closes when the block
		// ends, so every message is accepted by the relay before this returns.
		try (ChatKit.Patient p = new ChatKit.Patient(server, patient)) {
			for (String t : texts) {
				p.send(0, t);
			}
		}
	}

	@Test
	public void mainScreenTabsFetchesAndApplyBadge() {
		MainActivity main = ChatKit.main(server, 0);
		assertEquals("消息", text(main.getWindow().getDecorView(), R.id.title));
		IDatabaseManager.IDBMFriends friends = DatabaseManager.queryInterface(IDatabaseManager.IDBMFriends.class,
				IDatabaseManager.IDBMFriends.ID);
		IDatabaseManager.IDBMGroupManager groups = DatabaseManager.queryInterface(IDatabaseManager.IDBMGroupManager.class,
				IDatabaseManager.IDBMGroupManager.ID);
		IDatabaseManager.IDBMCustomerService cus = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMCustomerService.class, IDatabaseManager.IDBMCustomerService.ID);
		// The login's fetches fill the friend, group and customer-service tables asynchronously,
		// hence the wait on all three.
		TestSupport.waitFor(() -> friends.queryFriendId(4) != null && !groups.queryAll().isEmpty() && cus.queryAll().size() == 1);
		// 陈晨's pending friend application
		View apply = main.findViewById(R.id.apply);
		TestSupport.waitFor(() -> apply.getVisibility() == View.VISIBLE);
		// The badge counts the one pending application.
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.apply));

		int[][] tabs = { { R.id.bottom_ll_contacts, R.id.bottom_text_record }, { R.id.bottom_ll_info, R.id.bottom_text_info },
				{ R.id.bottom_ll_user, R.id.bottom_text_user }, { R.id.bottom_ll_news, R.id.bottom_text_news } };
		String[] titles = { "通讯录", "资讯", "设置", "消息" };
		// After each click the main looper is idled, so the fragment change runs before the title
		// and the selected label are checked; the loop ends back on the messages tab.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(titles[i], text(main.getWindow().getDecorView(), R.id.title));
			assertEquals(true, main.findViewById(tabs[i][1]).isSelected());
		}

		// the friend-request icon, for an approved doctor only
		main.findViewById(R.id.check_friend).performClick();
		assertEquals(ApplyListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// With the user unapproved, the same click shows a toast and starts no screen.
		TorviZaApplication.getUser_2().setVerify(0);
		main.findViewById(R.id.check_friend).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("审核未通过，请耐心等待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void conversationsOfflineMessagesWeatherAndSwipeDelete() throws Exception {
		// Two messages written before the doctor logs in.
		offline(3, "医生您好", "我血压有点高");
		// The city is set before the main screen opens, so the weather fetch uses it.
		TorviZaApplication.setCityName("北京市");
		MainActivity main = ChatKit.main(server, 0);
		ListView list = (ListView) main.findViewById(R.id.listview);
		View tab = (View) main.findViewById(R.id.bottom_ll_news).getParent();
		// two offline messages and the welcome message, unread
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && "3".equals(text(tab, R.id.drop)));
		// The row order is not fixed, so the patient's row is found by its title.
		int at = "王强".equals(text(row(list, 0), R.id.tv_title)) ? 0 : 1;
		assertEquals("2", text(row(list, at), R.id.drop));
		assertEquals("我血压有点高", text(row(list, at), R.id.tv_msg));
		assertEquals("卫健康客服", text(row(list, 1 - at), R.id.tv_title));
		// Once the app has fetched the offline messages, the server holds none undelivered for the
		// doctor.
		assertEquals(0, server.db.one("SELECT COUNT(*) AS \"n\" FROM chat_msg WHERE to_id = 90 AND delivered = 0").getIntValue("n"));

		// the weather of the located city
		View page = main.findViewById(R.id.main_fragment);
		TestSupport.waitFor(() -> "12℃".equals(text(page, R.id.temperature)));
		assertEquals("北京", text(page, R.id.cityname));
		assertEquals("晴", text(page, R.id.phenomenon));

		// swiped away
		row(list, at).findViewById(R.id.item_right).performClick();
		// Deleting the conversation removes its row and its two unread messages from the badge: 3
		// − 2 = 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(tab, R.id.drop));

		// the welcome conversation is with the contacts' customer service, its message received
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ChatFriend peer = (ChatFriend) open.getSerializableExtra("CHFRIEND");
		// The remaining conversation's peer is the manage user of the stored customer service.
		assertEquals(DatabaseManager.queryInterface(IDatabaseManager.IDBMCustomerService.class,
				IDatabaseManager.IDBMCustomerService.ID).queryAll().get(0).getManageUserId(), peer.getUserId());
		ListView chat = (ListView) Robolectric.buildActivity(ChatActivity.class, open).setup().get().findViewById(R.id.lvChat);
		assertEquals(1, chat.getAdapter().getCount());
		assertEquals(0, chat.getAdapter().getItemViewType(0));
	}

	@Test
	public void leavingTheTabBeforeTheOfflineMessagesArrive() throws Exception {
		offline(3, "医生您好");
		// asked signals that the app's request reached the server; gate holds the reply back until
		// the tab has changed.
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch gate = new CountDownLatch(1);
		// Replaces the server's answer to order 30003 on /chat with an empty CHATLIST, sent only
		// after gate opens or 10 seconds pass.
		server.on("/chat", 30003, req -> {
			asked.countDown();
			gate.await(10, TimeUnit.SECONDS);
			return new JSONObject().fluentPut("CHATLIST", new JSONArray());
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 0);
		// Built directly instead of through ChatKit.main, which waits for all web calls and so
		// would wait on the held reply.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> asked.getCount() == 0);
		main.findViewById(R.id.bottom_ll_contacts).performClick();
		ShadowLooper.idleMainLooper();
		// The reply arrives while another tab is shown, and the title check shows that it does not
		// pull the screen back.
		gate.countDown();
		TestSupport.waitForWeb();
		assertEquals("通讯录", text(main.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void searchMessagesByTextOrPinyin() throws Exception {
		offline(3, "您好我血糖偏高");
		offline(4, "您好想预约复诊");
		MainActivity main = ChatKit.main(server, 0);
		TestSupport.waitFor(() -> ChatKit.chatMsgDBM().queryIsThere(ChatKit.DOCTOR, 3) == 1 && ChatKit.chatMsgDBM().queryIsThere(ChatKit.DOCTOR, 4) == 1);
		main.findViewById(R.id.tosearch).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SerachMessagActivity.class.getName(), intent.getComponent().getClassName());
		SerachMessagActivity search = Robolectric.buildActivity(SerachMessagActivity.class, intent).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.listview);
		android.widget.EditText input = (android.widget.EditText) search.findViewById(R.id.search_chat);
		input.setText("您好");
		// Both stored messages contain the text.
		assertEquals(2, lv.getAdapter().getCount());
		// The pinyin of the shared greeting followed by w matches only the message whose next
		// character's pinyin starts with w.
		input.setText("ninhaow");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("您好我血糖偏高", text(row(lv, 0), R.id.tv_search_content));
		input.setText("取消");
		// With no match, the list is hidden and the empty-result view is shown.
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.wujieguo).getVisibility());

		// one friend's messages
		Intent one = new Intent(RuntimeEnvironment.getApplication(), SerachMessagActivity.class).putExtra("state", 1)
				.putExtra("friendId", 4);
		// state 1 with friendId limits the search to that friend's conversation, so only one of
		// the two greetings matches.
		search = Robolectric.buildActivity(SerachMessagActivity.class, one).setup().get();
		lv = (ListView) search.findViewById(R.id.listview);
		((android.widget.EditText) search.findViewById(R.id.search_chat)).setText("您好");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("您好想预约复诊", text(row(lv, 0), R.id.tv_search_content));
	}

	@Test
	public void aNotificationTapBringsTheAppToTheFront() {
		Application app = RuntimeEnvironment.getApplication();
		// A JPush opened-notification broadcast, addressed by category to the app's package.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
		// Idling the main looper delivers the broadcast before the test checks which screen was
		// started.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}
}

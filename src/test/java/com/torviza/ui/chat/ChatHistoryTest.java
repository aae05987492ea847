/*
 * Checks the chat settings switches, the server-backed chat log and the cloud history download.
 * Each test starts from ChatKit.start and opens the main screen on tab 3 through ChatKit.main. The
 * switches are stored in the userInfo preferences and read back by a newly created
 * WelcomeActivity. With receiving off, a friend's details screen leads to ChatLogActivity, which
 * pages history from the server. The download tests wait for the contacts to load, tap the
 * download control, follow the progress dialog until the finish toast, then inspect the local
 * messages and last-message sessions.
 */
package com.torviza.ui.chat;

import static com.torviza.ui.chat.ChatKit.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torviza.TestSupport;
import com.torviza.activity.ChatLogActivity;
import com.torviza.activity.FriendDetailsActivity;
import com.torviza.activity.MainActivity;
import com.torviza.activity.WelcomeActivity;
import com.torviza.db.DatabaseManager;
import com.torviza.db.IDatabaseManager;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Sessions;
import com.umeng.soexample.commons.Constants;
import com.zalrelix.doctor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.server.BackendServer;

/** The settings switches, the chat log, the cloud history (doctor 张明 and patient 赵敏, 25 messages). */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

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

	private static ListAdapter rows(ListView lv) {
		// The log's list wraps its rows with header or footer views. Unwrapping counts only
		// messages, so a count of 20 means 20 messages.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void switchesKeptAcrossStartsAndReceivingOffOpensTheChatLog() {
		MainActivity main = ChatKit.main(server, 3);
		CompoundButton receive = (CompoundButton) main.findViewById(R.id.switchbt);
		CompoundButton sound = (CompoundButton) main.findViewById(R.id.switchsound);
		assertTrue(receive.isChecked() && sound.isChecked());
		receive.performClick();
		sound.performClick();
		// Each click flips one switch and updates its static flag at once.
		assertFalse(Constants.isReceive || Constants.isSound);
		// kept: the next start reads them back
		Constants.isReceive = true;
		Constants.isSound = true;
		// Creating WelcomeActivity reads the stored switches back into the flags.
		Robolectric.buildActivity(WelcomeActivity.class).create();
		assertFalse(Constants.isReceive || Constants.isSound);
		SharedPreferences prefs = main.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Defaults of true make this assert fail if either key was never written.
		assertFalse(prefs.getBoolean("chatisclose", true) || prefs.getBoolean("chatsound", true));

		// with receiving off, a friend's details open the chat log
		Intent details = new Intent(main, FriendDetailsActivity.class).putExtra("FRIEND",
				new Friend(0, 4, 2, 2, "赵敏", 3, null, "200002", "", "", 0, 0));
		FriendDetailsActivity friend = Robolectric.buildActivity(FriendDetailsActivity.class, details).setup().get();
		// The details screen loads its chat peer asynchronously, and the chat button needs that
		// field set.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(friend, "chFriend") != null);
		friend.findViewById(R.id.chat).performClick();
		Intent open = shadowOf(friend).getNextStartedActivity();
		assertEquals(ChatLogActivity.class.getName(), open.getComponent().getClassName());

		// the newest page from the server, then the older one by pulling
		ChatLogActivity log = Robolectric.buildActivity(ChatLogActivity.class, open).setup().get();
		ListView lv = (ListView) log.findViewById(R.id.lvChatContent);
		// The first page holds the 20 newest messages, and row 0 is the oldest of those.
		TestSupport.waitFor(() -> rows(lv).getCount() == 20);
		assertEquals("收到，第6次记录已看，按时用药。", text(rows(lv).getView(0, null, lv), R.id.tv_chat_content));
		// Pulling loads the 5 older messages on top: 20 + 5 = 25.
		log.onRefresh();
		TestSupport.waitFor(() -> rows(lv).getCount() == 25);
		assertEquals("医生您好，我今天血糖6。", text(rows(lv).getView(0, null, lv), R.id.tv_chat_content));
		assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cloudHistoryDownload() {
		MainActivity main = ChatKit.main(server, 3);
		IDatabaseManager.IDBMFriends friends = DatabaseManager.queryInterface(IDatabaseManager.IDBMFriends.class,
				IDatabaseManager.IDBMFriends.ID);
		IDatabaseManager.IDBMCustomerService cus = DatabaseManager.queryInterface(
				IDatabaseManager.IDBMCustomerService.class, IDatabaseManager.IDBMCustomerService.ID);
		// The download works from the contacts, so it is started only after the friend and the
		// customer service are stored.
		TestSupport.waitFor(() -> friends.queryFriendId(4) != null && cus.queryAll().size() == 1);
		main.findViewById(R.id.yunduan).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNotNull(progress.findViewById(R.id.progressBar1));
		TestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is dismissed once the download ends.
		assertFalse(progress.isShowing());

		List<ChatMessage> conversation = ChatKit.conversation(4);
		assertEquals(25, conversation.size());
		// Oldest first, so message 1 comes first.
		assertEquals(1, conversation.get(0).getMessageId());
		// Downloaded history is stored as read.
		assertEquals(0, ChatKit.chatMsgDBM().queryIsThere(ChatKit.DOCTOR, 4));
		List<Sessions> last = new ArrayList<Sessions>();
		DatabaseManager.queryInterface(IDatabaseManager.IDBMLastMessage.class, IDatabaseManager.IDBMLastMessage.ID).queryAll(last);
		Sessions zhao = null;
		// Keeps the last session whose user is 4.
		for (Sessions s : last) {
			zhao = s.getUserId() == 4 ? s : zhao;
		}
		// The session's last message is the newest one, id 25.
		assertEquals(25, zhao.getMsgId());
		assertEquals("赵敏", zhao.getUserName());
	}

	@Test
	public void cloudDownloadWithNoContactsFinishes() throws Exception {
		// Empty contacts: the doctor has no friends and there is no customer service, so nothing
		// is downloaded.
		server.db.update("DELETE FROM friend WHERE owner_id = ?", ChatKit.DOCTOR);
		server.db.update("DELETE FROM customer_service");
		MainActivity main = ChatKit.main(server, 3);
		main.findViewById(R.id.yunduan).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// Even with nothing to fetch, the dialog closes and the finish toast appears.
		assertFalse(progress.isShowing());
	}
}

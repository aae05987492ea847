/*
 * Singleton that sends and receives chat messages through the native layer and keeps the local
 * message and last-message tables in step. A send stores the message, files it and its listener
 * under its row id, and passes that id to JNI.sendMsg. The native reply then reaches
 * handleMsgResp, which marks the message sent or failed and tells the listener. A received message
 * is dropped if its server id is already stored; otherwise it is saved, summarised as a session
 * row and passed to whichever listener applies. The peer set by setFriend decides read flags and
 * who is told.
 */
package com.torviza.db;

import android.media.Ringtone;
import android.media.RingtoneManager;

import com.torviza.app.TorviZaApplication;
import com.torviza.bean.Cuservice;
import com.torviza.entity.ChatFriend;
import com.torviza.entity.ChatMessage;
import com.torviza.entity.Friend;
import com.torviza.entity.Sessions;
import com.torviza.listener.ISendMsg;
import com.torviza.ndk.JNI;
import com.torviza.ndk.JNICallbackService;
import com.umeng.soexample.commons.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天管理. Message status: 0 sending, 1 sent, 2 send failed, 4 received. A send is answered by
 * handleMsgResp with the same sequence, the message's row id; status 0 there means sent.
 */
public class ChatManager implements IChatManager, ISendMsg {

	private static ChatManager instance;
	/**
	 * Peer of the conversation on screen, or null when none is open.
	 */
	private ChatFriend friend;
	private OnSetSessionRefreshListener sessionListener;
	private OnRecvChatMessageListener recvListener;
	/** 等待回复的消息, by sequence */
	private Map<Integer, ChatMessage> sending = new HashMap<Integer, ChatMessage>();
	/**
	 * Keyed like sending; entries are put and removed in both maps together.
	 */
	private Map<Integer, OnSendChatMessageListener> sendListeners = new HashMap<Integer, OnSendChatMessageListener>();

	private ChatManager() {
		// Registers for native callbacks at construction, so replies reach handleMsgResp only
		// after getInstance has run once.
		JNICallbackService.setISendMsgListener(this);
	}

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	@Override
	public void setFriend(ChatFriend friend) {
		this.friend = friend;
	}

	@Override
	public void setOnSetSessionRefreshListener(OnSetSessionRefreshListener listener) {
		sessionListener = listener;
	}

	@Override
	public void setOnRecvChatMessageListener(OnRecvChatMessageListener listener) {
		recvListener = listener;
	}

	/**
	 * Looked up afresh on each call rather than cached.
	 */
	private IDatabaseManager.IDBMChatMessage chatMsgDBM() {
		return DatabaseManager.queryInterface(IDatabaseManager.IDBMChatMessage.class, IDatabaseManager.IDBMChatMessage.ID);
	}

	@Override
	public void sendChatMessage(ChatMessage chatMsg, boolean resend, OnSendChatMessageListener listener) {
		// A first send sets status 0, read, direction 10 and the current time, then inserts the
		// row whose id becomes the sequence. A resend keeps the stored id and fields, so the
		// message must have been inserted before.
		if (!resend) {
			chatMsg.setStatus(0);
			chatMsg.setIsread(1);
			chatMsg.setDirecTion(10);
			chatMsg.setCreateDate(System.currentTimeMillis());
			chatMsg.setId(chatMsgDBM().insert(chatMsg));
		}
		// A resend replaces any still-pending entry with the same id, along with its listener.
		sending.put(chatMsg.getId(), chatMsg);
		sendListeners.put(chatMsg.getId(), listener);
		// Runs before any reply, so the session row shows the message while it is still sending;
		// messageId is not set yet.
		updateLastMessage(chatMsg);
		// The last argument is the sequence that handleMsgResp gets back.
		JNI.sendMsg(chatMsg.getSourceUid(), chatMsg.getSrctype(), chatMsg.getDestUid(), chatMsg.getDesttype(),
				chatMsg.getMsgtype(), chatMsg.getContent(), chatMsg.getFileSize(), chatMsg.getTimeLen(), chatMsg.getId());
	}

	@Override
	public void handleMsgResp(int status, int msgId, int sequence, long time) {
		// Both maps lose the entry before the null check, so a reply with an unknown or repeated
		// sequence leaves nothing behind and is then ignored.
		ChatMessage chatMsg = sending.remove(sequence);
		OnSendChatMessageListener listener = sendListeners.remove(sequence);
		if (chatMsg == null) {
			return;
		}
		// Any nonzero status counts as failure; for example, status 3 stores 2.
		boolean isSuccess = status == 0;
		chatMsg.setStatus(isSuccess ? 1 : 2);
		if (isSuccess) {
			// Only a successful reply gives the server message id, which the session row then
			// records.
			chatMsg.setMessageId(msgId);
			updateLastMessage(chatMsg);
		}
		// Updated in both cases, so a failed message is stored with status 2 and can be sent again
		// with resend true.
		chatMsgDBM().update(chatMsg);
		if (listener != null) {
			listener.onSendChatMessage(isSuccess, chatMsg);
		}
	}

	/**
	 * The peer's last message, for a message to the conversation open now.
	 */
	private void updateLastMessage(ChatMessage chatMsg) {
		// Compares destUid with the open peer; an outgoing message to anyone else leaves the
		// session table alone.
		if (friend != null && friend.getUserId() == chatMsg.getDestUid()) {
			DatabaseManager.queryInterface(IDatabaseManager.IDBMLastMessage.class, IDatabaseManager.IDBMLastMessage.ID)
					.insert(session(chatMsg, friend.getUserId(), friend.getUserType(), friend.getUserName(), friend.getSex(),
							friend.getHeadPortrait()));
		}
	}

	private Sessions session(ChatMessage chatMsg, int userId, int userType, String userName, int sex, String head) {
		Sessions ss = new Sessions();
		ss.setUserId(userId);
		ss.setUerType(userType);
		ss.setUserName(userName);
		ss.setSex(sex);
		ss.setHeadPortrait(head);
		ss.setMsgId(chatMsg.getMessageId());
		ss.setMsgType(chatMsg.getMsgtype());
		ss.setContent(chatMsg.getContent());
		ss.setCreateTime(chatMsg.getCreateDate());
		return ss;
	}

	@Override
	public void receiveChatMessage(ChatMessage chatMsg) {
		IDatabaseManager.IDBMChatMessage chatMsgDBM = chatMsgDBM();
		// Deduplicates by server message id: a message delivered twice is stored and announced
		// only once.
		if (chatMsgDBM.isExist(chatMsg.getMessageId())) {
			return;
		}
		// Open means the conversation on screen is with the sender; its messages are stored as
		// read (1), others as unread (0).
		boolean isOpen = friend != null && friend.getUserId() == chatMsg.getSourceUid();
		chatMsg.setStatus(4);
		chatMsg.setDirecTion(11);
		chatMsg.setIsread(isOpen ? 1 : 0);
		chatMsg.setId(chatMsgDBM.insert(chatMsg));

		// Starts with no name, sex 0 and no head, then filled from the open peer, else the friends
		// table, else customer service.
		Sessions ss = session(chatMsg, chatMsg.getSourceUid(), chatMsg.getSrctype(), null, 0, null);
		Friend f = DatabaseManager.queryInterface(IDatabaseManager.IDBMFriends.class, IDatabaseManager.IDBMFriends.ID)
				.queryFriendId(chatMsg.getSourceUid());
		Cuservice cu = DatabaseManager.queryInterface(IDatabaseManager.IDBMCustomerService.class,
				IDatabaseManager.IDBMCustomerService.ID).query(chatMsg.getSourceUid());
		if (isOpen) {
			ss.setUserName(friend.getUserName());
			ss.setSex(friend.getSex());
			ss.setHeadPortrait(friend.getHeadPortrait());
		} else if (f != null) {
			ss.setUserName(f.getUserName());
			ss.setSex(f.getSex());
			ss.setHeadPortrait(f.getHead_portrait());
		} else if (cu != null && chatMsg.getSrctype() == 3) {
			ss.setUserName(cu.getManageUserName());
			ss.setHeadPortrait(cu.getHeadportrait());
		}
		// Written even when no profile matched, leaving the name null.
		DatabaseManager.queryInterface(IDatabaseManager.IDBMLastMessage.class, IDatabaseManager.IDBMLastMessage.ID).insert(ss);

		// Only the open conversation has the message pushed to it.
		if (isOpen && recvListener != null) {
			recvListener.onRecvChatMessage(chatMsg);
		}
		// The session list is told while no conversation is open (its refresh sets the friend to
		// null); it reloads itself when it shows again.
		if (friend == null && sessionListener != null) {
			sessionListener.onSetSessionRefresh();
		}
		// Plays the default notification sound when the flag is on; getRingtone may return null,
		// so the play is guarded.
		if (Constants.isSound) {
			Ringtone ringtone = RingtoneManager.getRingtone(TorviZaApplication.getContext(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}

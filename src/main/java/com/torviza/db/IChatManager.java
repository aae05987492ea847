package com.torviza.db;

import com.torviza.entity.ChatFriend;
import com.torviza.entity.ChatMessage;

/**
 * 聊天管理: sends and receives chat messages and keeps them in the local database.
 */
public interface IChatManager {

	/**
	 * 当前会话的好友, null when no conversation is open
	 */
	void setFriend(ChatFriend friend);

	/**
	 * 发送消息: a new message is stored first; resend sends a stored one again
	 */
	void sendChatMessage(ChatMessage chatMsg, boolean resend, OnSendChatMessageListener listener);

	/**
	 * 收到消息
	 */
	void receiveChatMessage(ChatMessage chatMsg);

	void setOnSetSessionRefreshListener(OnSetSessionRefreshListener listener);

	/**
	 * 当前会话收到消息
	 */
	void setOnRecvChatMessageListener(OnRecvChatMessageListener listener);

	public interface OnSendChatMessageListener {
		void onSendChatMessage(boolean isSuccess, ChatMessage chatMsg);
	}

	public interface OnSetSessionRefreshListener {
		void onSetSessionRefresh();
	}

	public interface OnRecvChatMessageListener {
		void onRecvChatMessage(ChatMessage chatMsg);
	}
}

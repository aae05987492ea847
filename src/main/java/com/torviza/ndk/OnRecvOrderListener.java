/*
 * Receives the three chat orders the order handler passes on: the login result, an incoming text
 * message, and the answer to a sent message.
 */
package com.torviza.ndk;

import com.torviza.entity.ChatMessage;

/**
 * 指令监听
 */
public interface OnRecvOrderListener {

	void onLoginChatSvrResult(int ret, String info);

	void onRecvTextMsg(ChatMessage chatMsg);

	void onSendMsgResponse(int status, int msgId, int sequence, long time);
}

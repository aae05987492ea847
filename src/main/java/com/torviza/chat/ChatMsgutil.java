/*
 * Client calls for chat sessions and message history, all sent to the /chat endpoint through the
 * query method inherited from Web. Each public method packs its arguments into a WebParam
 * key-value set and sends it with one of three command numbers. It then receives the reply in an
 * anonymous callback that turns state, message and body into one OnResultListener.onResult call. A
 * state of 0 marks success. On success the JSON body is read for one named field and parsed into a
 * typed list.
 */
package com.torviza.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.ChatMsg;
import com.torviza.entity.Sessions;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

public class ChatMsgutil extends Web implements IChatMsgutil{
	/**
	 * Path given to the Web constructor, so every command of this class goes to the same endpoint.
	 */
	private static final String url = "/chat";
	/**
	 * Command numbers select the server action, and each method sends exactly one of them.
	 */
	private static final int session_cmd = 30001;
	private static final int delete_session_cmd = 30002;
	private static final int chat_msg_cmd = 30003;

	public ChatMsgutil() {
		super(url);
	}

	/**
	 * The session list is not returned. It reaches the caller only through the listener, once
	 * query invokes the callback.
	 */
	@Override
	public void getSession(final int userId, int userType,
			final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		// Keys are sent exactly as spelled, so the mixed casing of userId and User_type is part of
		// the request format.
		param.put("userId", userId);
		param.put("User_type", userType);
		query(session_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Any non-zero state is a failure, and the listener then gets the server's msg
				// text in place of data.
				if (state!=0) {
					System.out.println("获取会话列表失败"+ state + msg);
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}else {
					JSONObject rs = JSON.parseObject(body);
					// The sessions sit under SESSIONLIST as a JSON array string, which is parsed
					// into Sessions objects and handed over as a List.
					String session= rs.getString("SESSIONLIST");
					List<Sessions> listSession = JSON.parseArray(session, Sessions.class);
					if (listener != null) {
						listener.onResult(true, state, listSession);
					}
				}

			}
		});
	}

	@Override
	public void delSession(int userId, int otherId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("otherId", otherId);
		query(delete_session_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Failure here also covers a null body even when state is 0. Success passes the
				// server msg, not parsed data.
				if (state!=0||body==null) {
					System.out.println("删除会话列表失败"+ state + msg);
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}else {
					if (listener != null) {
						listener.onResult(true, state, msg);
					}
				}

			}
		});
	}

	@Override
	public void getChatMsg(int userId, int User_type, int friendsId,
			int friends_type, int inorder, int msgId, int pageSize,final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("User_type", User_type);
		param.put("friendsId", friendsId);
		param.put("friends_type", friends_type);
		// The paging values are forwarded unchanged with no range check, so 0 or negative values
		// reach the server as given.
		param.put("inorder", inorder);
		param.put("msgId", msgId);
		param.put("pageSize", pageSize);
		query(chat_msg_cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state!=0||body==null) {
					System.out.println("获取聊天消息"+ state + msg);
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}else {
					JSONObject rs = JSON.parseObject(body);
					// CHATLIST holds the message array. It is printed raw, parsed into ChatMsg
					// objects, and each message's content is printed before the list goes to the
					// listener.
					String chat= rs.getString("CHATLIST");
					System.out.println(chat);
					List<ChatMsg> listChat = JSON.parseArray(chat, ChatMsg.class);
					for (int i = 0; i < listChat.size(); i++) {
						System.out.println(listChat.get(i).getContent());
					}
					if (listener != null) {
						listener.onResult(true, state, listChat);
					}
				}

			}
		});
	}

}

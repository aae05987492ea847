/*
 * Decodes JSON command strings that arrive in Message.obj, with the command type in Message.what,
 * and passes each result to a single OnRecvOrderListener. Type 3 carries a login result, type 22
 * an incoming chat message and type 23 an acknowledgement for a sent message. Any other type is
 * only printed. If no listener is set, decoded results are discarded.
 */
package com.torviza.ndk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torviza.entity.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令处理
 * 
 */
public class OrderHandler extends Handler {
	private OnRecvOrderListener listener;
	/**
	 * 指令锁
	 */
	private Object mOrderLocker = new Object();
	
	private void log(String msg) {
		Log.v("order", "msg:" + msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// All decoding runs under this instance's lock, so two messages handled by the same
		// handler never interleave.
		synchronized (mOrderLocker) {
			String json = (String) msg.obj;
			System.out.println("Order Json:" + json+",Type:"+msg.what);
			try {
				switch (msg.what) {
				case 3:
					// 服务器登录返回信息
					JSONObject obj = new JSONObject(json);
					int ret = obj.getInt("ret");
					String error = obj.getString("error");
					if(listener != null){
						listener.onLoginChatSvrResult(ret, error);
					}
					break;
				case 22:
					// 收到聊天消息
					JSONObject obj22 = new JSONObject(json);
					ChatMessage chatMsg = new ChatMessage();
					chatMsg.setSourceUid(obj22.getInt("fromId"));
					chatMsg.setSrctype(obj22.getInt("fromType"));
					chatMsg.setDestUid(obj22.getInt("toId"));
					chatMsg.setDesttype(obj22.getInt("toType"));
					chatMsg.setMsgtype(obj22.getInt("msgtype"));
					chatMsg.setContent(obj22.getString("msg"));
					chatMsg.setFileSize(obj22.getInt("fileSize"));
					chatMsg.setTimeLen(obj22.getInt("timeLen"));
					chatMsg.setMessageId(obj22.getInt("msgId"));
					// The server time is in seconds and is stored in milliseconds, so 1500000000
					// becomes 1500000000000. getLong keeps the multiplication from overflowing an
					// int.
					chatMsg.setCreateDate(obj22.getLong("time")*1000);
					
					if(listener != null){
						listener.onRecvTextMsg(chatMsg);
					}
					break;
				case 23:
					// 发送消息response
					JSONObject obj23 = new JSONObject(json);
					int status = obj23.getInt("status");
					int msgId = obj23.getInt("msgId");
					int sequence = obj23.getInt("sequence");
					// Unlike case 22, this time is passed on unscaled.
					long time = obj23.getLong("time");
					if(listener != null){
						listener.onSendMsgResponse(status, msgId, sequence, time);
					}
					break;
				default:
					System.out.println("未处理的命令类型");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setOnRecvOrderListener(OnRecvOrderListener listener) {
		this.listener = listener;
	}
}

/*
 * Starts the native chat layer when the service is created and releases it when the service is
 * destroyed, and registers itself as the receiver for events decoded by the native side. Login
 * results and send acknowledgements go to whichever listener was last set through the static
 * setters. Received chat messages go to ChatManager. Because the listeners and the server address
 * are static, every instance shares them, and each setter call replaces the previous listener.
 */
package com.torviza.ndk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torviza.bean.DoctorUserInfo;
import com.torviza.db.ChatManager;
import com.torviza.entity.ChatMessage;
import com.torviza.listener.ISendMsg;
import com.torviza.listener.OnLoginChatSvrListener;
import com.torviza.web.util.Web;

/**
 * Jni回调
 * 
 */
public class JNICallbackService extends Service implements OnRecvOrderListener {
	
    private static OnLoginChatSvrListener onLoginChatSvrListener;
	private static ISendMsg iSendMsg;
	
	public static boolean isOpenGlEs20 = true;
	public static String CTRL_ACCESSSERVER_IP  = "chat.example";
	public static int CTRL_ACCESSSERVER_PORT = 5800;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered before initJNI so that one is already in place when the
		// native layer starts.
		JNICallBack.setOnRecvOrderListener(this);
		System.out.println("-----------------------ss");
		JNI.initJNI(CTRL_ACCESSSERVER_IP, CTRL_ACCESSSERVER_PORT,isOpenGlEs20);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 初始化登入
	 */
	public static void initLogin(DoctorUserInfo user) {
		System.out.println("登录聊天服务器");
		// Login time is in milliseconds and is truncated to whole seconds, so 1500000000123
		// becomes 1500000000.
		int timestamp = (int)(user.getLoginTime()/1000);
		JNI.login(user.getUserId(), 1, user.getUserName(), Web.getChcode(), timestamp);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 * 释放JNI
		 */
		JNI.releaseJNI();
	}
	
	@Override
	public void onLoginChatSvrResult(int ret, String info) {
		// If no listener has been set, the login result is dropped.
		if(onLoginChatSvrListener != null){
			onLoginChatSvrListener.onLogin(ret, info);
		}
	}
	
	@Override
	public void onRecvTextMsg(ChatMessage chatMsg) {
		ChatManager.getInstance().receiveChatMessage(chatMsg);
	}
	
	public static void setOnLoginChatSvrListener(OnLoginChatSvrListener listener) {
		onLoginChatSvrListener = listener;
	}
	
	public static void setISendMsgListener(ISendMsg listener) {
		iSendMsg = listener;
	}

	@Override
	public void onSendMsgResponse(int status,int msgId,int sequence,long time) {
		if(iSendMsg != null){
			iSendMsg.handleMsgResp(status, msgId, sequence, time);
		}
	}
	
	
}

package com.torviza.ndk;

/**
 * 聊天库接口: the Java face of the native chat library. What the library receives comes back
 * through JNICallBack.onRecvOrder.
 */
public class JNI {

	static {
		System.loadLibrary("chat");
	}

	/**
	 * 初始化聊天库
	 */
	public static native void initJNI(String ip, int port, boolean isOpenGlEs20);

	/**
	 * 登录聊天服务器, answered by order 3
	 */
	public static native void login(int userId, int userType, String userName, String chcode, int timeSec);

	/**
	 * 发送消息, answered by order 23 carrying the same sequence
	 */
	public static native void sendMsg(int fromId, int fromType, int toId, int toType, int msgType, String msg,
			int fileSize, int timeLen, int sequence);

	/**
	 * 退出登录
	 */
	public static native void loginOutClassRoom();

	/**
	 * 释放聊天库
	 */
	public static native void releaseJNI();
}

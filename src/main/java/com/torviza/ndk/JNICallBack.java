package com.torviza.ndk;

/**
 * 聊天库回调: the library hands every order it receives to onRecvOrder, which posts it to the
 * OrderHandler on the main looper.
 */
public class JNICallBack {

	private static OrderHandler handler;

	/**
	 * Called on the main thread (JNICallbackService.onCreate), so the handler runs on the main looper.
	 */
	public static void setOnRecvOrderListener(OnRecvOrderListener listener) {
		handler = new OrderHandler();
		handler.setOnRecvOrderListener(listener);
	}

	/**
	 * 收到指令, called by the library on its own thread with the order type and its JSON
	 */
	public static void onRecvOrder(int type, String json) {
		if (handler != null) {
			handler.obtainMessage(type, json).sendToTarget();
		}
	}
}

package com.torviza.listener;

/**
 * 登录聊天服务器结果, ret 0 on success
 */
public interface OnLoginChatSvrListener {

	void onLogin(int ret, String info);
}

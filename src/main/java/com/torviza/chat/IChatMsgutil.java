package com.torviza.chat;

import com.torviza.web.util.OnResultListener;

public interface IChatMsgutil {

	/**
	 * 获取会话表中内容
	 * @param userId 用户id
	 * @param userType 用户类型
	 * @param listener 监听
	 */
	void getSession(int userId, int userType,OnResultListener listener);
	
	/**
	 * 删除会话表中内容
	 * @param userId 用户id
	 * @param otherId 要删除的好友或群组Id
	 * @param listener 监听
	 */
	void delSession(int userId, int otherId,OnResultListener listener);
	
	/**
	 * 获取历史聊天信息
	 * @param userId	用户ID
	 * @param User_type	用户类型
	 * @param friendsId	好友id
	 * @param friends_type	好友类型
	 * @param inorder	是否按照顺序拉取
	 * @param msgId	当前消息id
	 * @param pageSize	一次拉取多少条信息
	 * @param listener 监听
	 */
	void getChatMsg(int userId, int User_type, int friendsId, int friends_type, int inorder, int msgId, int pageSize,OnResultListener listener);
	
	
}

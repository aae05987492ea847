/*
 * Takes the answer to a sent message. sequence matches the one given to the send, which pairs the
 * answer with its request.
 */
package com.torviza.listener;

/**
 * 发送消息回复
 */
public interface ISendMsg {

	void handleMsgResp(int status, int msgId, int sequence, long time);
}

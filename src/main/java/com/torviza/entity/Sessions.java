/*
 * Holds one conversation's values: the other user, the last message's id, type and content, an
 * offline count and a creation time. Each value is a plain field with a getter and setter. It has
 * only a no-argument constructor, so it is filled entirely through setters.
 */
package com.torviza.entity;

import java.io.Serializable;

/**
 * A conversation as the server lists it (SESSIONLIST) and the sessions and lastmessage tables
 * hold it.
 */
public class Sessions implements Serializable {

	private int id;
	private int sessionId;
	private int userId;
	/**
	 * The accessors keep this spelling (getUerType, setUerType), so renaming the field without
	 * them changes the property name they expose.
	 */
	private int uerType;
	private String userName;
	private int sex;
	private String headPortrait;
	private int msgId;
	private int msgType;
	private String content;
	/**
	 * A plain int; nothing here changes it except setOffLineCount.
	 */
	private int offLineCount;
	/**
	 * The only long field. Narrowing it to int would cut off any value beyond the int range.
	 */
	private long createTime;

	/**
	 * Every field stays 0 or null until its setter runs.
	 */
	public Sessions() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUerType() {
		return uerType;
	}

	public void setUerType(int uerType) {
		this.uerType = uerType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOffLineCount() {
		return offLineCount;
	}

	public void setOffLineCount(int offLineCount) {
		this.offLineCount = offLineCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

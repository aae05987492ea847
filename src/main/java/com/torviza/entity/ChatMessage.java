/*
 * A mutable bean with a public no-argument constructor and a getter and setter for each field, so
 * a reflection-based mapper can fill it one property at a time. Being Serializable lets it be put
 * into an Intent or Bundle.
 */
package com.torviza.entity;

import java.io.Serializable;

/**
 * One chat message, one row of the chatmessage table.
 */
public class ChatMessage implements Serializable {

	/**
	 * id and messageId are separate fields with separate setters, and setting one never changes
	 * the other.
	 */
	private int id;
	private int messageId;
	private int sourceUid;
	private int destUid;
	private int srctype;
	private int desttype;
	private int msgtype;
	private String content;
	private int status;
	private int fileSize;
	private int timeLen;
	private int isread;
	/**
	 * This is the only long field, so only here does a value above the int limit of 2,147,483,647
	 * fit.
	 */
	private long createDate;
	private int direcTion;

	/**
	 * Leaves every int field and createDate at 0 and content at null. A caller must set what it
	 * needs, because no setter checks or converts its value.
	 */
	public ChatMessage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getSourceUid() {
		return sourceUid;
	}

	public void setSourceUid(int sourceUid) {
		this.sourceUid = sourceUid;
	}

	public int getDestUid() {
		return destUid;
	}

	public void setDestUid(int destUid) {
		this.destUid = destUid;
	}

	public int getSrctype() {
		return srctype;
	}

	public void setSrctype(int srctype) {
		this.srctype = srctype;
	}

	public int getDesttype() {
		return desttype;
	}

	public void setDesttype(int desttype) {
		this.desttype = desttype;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getDirecTion() {
		return direcTion;
	}

	public void setDirecTion(int direcTion) {
		this.direcTion = direcTion;
	}
}

package com.torviza.bean;

/**
 * One comment on a news item (COMMENTLIST): who wrote it, when (ms) and its text.
 */
public class Comment {

	private String userName;
	private long createTime;
	private String content;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * One answered questionnaire (a record); createTime is the text shown, "yyyy-MM-dd HH:mm:ss".
 */
public class Papers implements IWebBeanParam, Serializable {

	private int recordId;
	private String createTime;

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

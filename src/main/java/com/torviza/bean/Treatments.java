/*
 * Serializable holder for one treatment record, so TreatmentAdapter can pass it whole in a Bundle
 * to the detail and edit screens.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊疗: a treatment report with its images; createTime in ms; imageUrl is the report's first image.
 */
public class Treatments implements IWebBeanParam, Serializable {

	private int treatId;
	private String content;
	private long createTime;
	/**
	 * Defaults to an empty list; every entry must be Serializable for the record to serialize, and
	 * File is.
	 */
	private List<File> fileList = new ArrayList<File>();
	private String adviceContent;
	/**
	 * Kept apart from fileList; setting one never changes the other.
	 */
	private String imageUrl;

	public int getTreatId() {
		return treatId;
	}

	public void setTreatId(int treatId) {
		this.treatId = treatId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public List<File> getFileList() {
		// Returns the live list; edits to it change the record that is passed on.
		return fileList;
	}

	public void setFileList(List<File> fileList) {
		this.fileList = fileList;
	}

	public String getAdviceContent() {
		return adviceContent;
	}

	public void setAdviceContent(String adviceContent) {
		this.adviceContent = adviceContent;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

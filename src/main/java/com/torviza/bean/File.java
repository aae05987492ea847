package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * One image of a treatment: fileUrl is the server's URL, or a local path before the upload.
 */
public class File implements IWebBeanParam, Serializable {

	private int fileId;
	private String fileUrl;

	public File() {
		super();
	}

	public File(int fileId, String fileUrl) {
		super();
		this.fileId = fileId;
		this.fileUrl = fileUrl;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}

/*
 * Holder for one job title, with the id that DoctorUserInfo stores as jobTitleId and the name
 * shown.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

/**
 * One job title of the list the server gives (/other 60009).
 */
public class JobTitle implements IWebBeanParam {

	private int jobtitleId;
	/**
	 * Display name; jobtitleId is the value to save.
	 */
	private String jobtitleName;

	public JobTitle() {
		super();
	}

	public int getJobtitleId() {
		return jobtitleId;
	}

	public void setJobtitleId(int jobtitleId) {
		this.jobtitleId = jobtitleId;
	}

	public String getJobtitleName() {
		return jobtitleName;
	}

	public void setJobtitleName(String jobtitleName) {
		this.jobtitleName = jobtitleName;
	}
}

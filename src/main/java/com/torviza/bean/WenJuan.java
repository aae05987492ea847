/*
 * Serializable holder for one questionnaire, with id, title and description, plus the id of the
 * disease it belongs to.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * 问卷: one questionnaire of a disease (diseaseId is the disease's mpId).
 */
public class WenJuan implements IWebBeanParam, Serializable {

	private int paperId;
	private String paperTitle;
	private String paperDesc;
	/**
	 * This is not the paper's own key; paperId is.
	 */
	private int diseaseId;

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public String getPaperDesc() {
		return paperDesc;
	}

	public void setPaperDesc(String paperDesc) {
		this.paperDesc = paperDesc;
	}

	public int getDiseaseId() {
		return diseaseId;
	}

	public void setDiseaseId(int diseaseId) {
		this.diseaseId = diseaseId;
	}
}

/*
 * Serializable bean for one diagnosis, holding its id, a long creation time and the list of
 * Diagonsis entries that belong to it.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;
import java.util.List;

public class Diagnostic implements IWebBeanParam, Serializable {

	private int diagnosisId;
	private long createTime;
	/**
	 * Stays null until setIcList is called, so callers should check it before iterating.
	 */
	private List<Diagonsis> icList ;
	public int getDiagnosisId() {
		return diagnosisId;
	}
	public void setDiagnosisId(int diagnosisId) {
		this.diagnosisId = diagnosisId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public List<Diagonsis> getIcList() {
		return icList;
	}
	public void setIcList(List<Diagonsis> icList) {
		this.icList = icList;
	}
	
}

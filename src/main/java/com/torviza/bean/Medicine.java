/*
 * Serializable bean for one medicine entry, holding its id, an extend type, an mp id, name,
 * description and pinyin. It also carries a local selection flag and a list of WenJuan items.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Medicine implements IWebBeanParam , Serializable {

	//添加一个本地属性，判断是否选中
	private boolean isSecled;
	//本身属性
	private int id;
	/**
	 * An int code whose values are not defined here.
	 */
	private int extendType;
	private int mpId;
	private String mpName;
	private String mpDesc;
	private String pinyin;
	/**
	 * Starts as an empty ArrayList, so getWenjuan returns a non-null list unless setWenjuan(null)
	 * is called; neither constructor replaces it.
	 */
	private List<WenJuan> wenjuan = new ArrayList<WenJuan>();
	public Medicine() {
		super();
	}
	/**
	 * Leaves isSecled false and wenjuan as the empty list created at the field.
	 */
	public Medicine(int id, int extendType, int mpId, String mpName,
					String mpDesc, String pinyin) {
		super();
		this.id = id;
		this.extendType = extendType;
		this.mpId = mpId;
		this.mpName = mpName;
		this.mpDesc = mpDesc;
		this.pinyin = pinyin;
	}
	//get set 方法
	public boolean isSecled() {
		return isSecled;
	}

	public void setSecled(boolean isSecled) {
		this.isSecled = isSecled;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getExtendType() {
		return extendType;
	}

	public void setExtendType(int extendType) {
		this.extendType = extendType;
	}

	public int getMpId() {
		return mpId;
	}

	public void setMpId(int mpId) {
		this.mpId = mpId;
	}

	public String getMpName() {
		return mpName;
	}

	public void setMpName(String mpName) {
		this.mpName = mpName;
	}

	public String getMpDesc() {
		return mpDesc;
	}

	public void setMpDesc(String mpDesc) {
		this.mpDesc = mpDesc;
	}
	public List<WenJuan> getWenjuan() {
		return wenjuan;
	}
	public void setWenjuan(List<WenJuan> wenjuan) {
		this.wenjuan = wenjuan;
	}

}

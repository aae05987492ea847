/*
 * Bean for one diagnosis-code entry, holding two ids, a code, a name, a description, a pinyin
 * spelling and a local isIn flag. The six-argument constructor fills everything except the flag.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

public class Diagonsis implements IWebBeanParam {

	/**
	 * The capitalised field is reached only through getId and setId, so the bean property is still
	 * named "id".
	 */
	private int Id;
	private int icId;
	private String icCode;
	private String icName;
	private String icDesc;
	private String pinyin;
	/**
	 * Not set by either constructor, so it is false until setIn is called.
	 */
	private boolean isIn;

	public Diagonsis() {
		super();
	}

	public Diagonsis(int id, int icId, String icCode, String icName,
					 String icDesc, String pinyin) {
		super();
		Id = id;
		this.icId = icId;
		this.icCode = icCode;
		this.icName = icName;
		this.icDesc = icDesc;
		this.pinyin = pinyin;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getIcId() {
		return icId;
	}

	public void setIcId(int icId) {
		this.icId = icId;
	}

	public String getIcCode() {
		return icCode;
	}

	public void setIcCode(String icCode) {
		this.icCode = icCode;
	}

	public String getIcName() {
		return icName;
	}

	public void setIcName(String icName) {
		this.icName = icName;
	}

	public String getIcDesc() {
		return icDesc;
	}

	public void setIcDesc(String icDesc) {
		this.icDesc = icDesc;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Boolean getter in the "is" form, which makes the bean property "in".
	 */
	public boolean isIn() {
		return isIn;
	}

	public void setIn(boolean isIn) {
		this.isIn = isIn;
	}
}

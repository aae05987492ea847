/*
 * Serializable holder for one area row, so it can be put into a Bundle, tied to its city by
 * cityId.
 */
package com.torviza.bean;

import java.io.Serializable;

/**
 * An area of the reference database (table_area), picked in AreaListActivity.
 */
public class Area implements Serializable {

	private int areaId;
	private String areaName;
	/**
	 * Refers to City.cityId, not to City.id.
	 */
	private int cityId;
	private String pinyin;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}

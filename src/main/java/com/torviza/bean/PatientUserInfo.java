/*
 * Mutable, Serializable profile bean for a patient, marked IWebBeanParam like the other server
 * beans. Besides identity and body data it carries the patient's disease and allergy entries in
 * one list, which the Javadoc splits by extendType.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient's profile as the server gives it (/userinfo). sex: 1 male, 2 female; birthday in ms;
 * satrap 1 when the patient is in a guardian's care; medicinelist holds the patient's diseases
 * (extendType 2) and allergies (extendType 1).
 */
public class PatientUserInfo implements IWebBeanParam, Serializable {

	private int userId;
	private String userName;
	private int sex;
	private String code;
	/**
	 * Spelled headPortralt here, while DoctorUserInfo uses headPortrait and Referral headportrait;
	 * copy between them through each bean's own accessors.
	 */
	private String headPortralt;
	private long birthday;
	private int bodyheight;
	private int bodyweight;
	private int satrap;
	/**
	 * Starts as an empty list, so getMedicinelist returns null only after setMedicinelist(null).
	 */
	private List<Medicine> medicinelist = new ArrayList<Medicine>();

	public PatientUserInfo() {
		super();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHeadPortralt() {
		return headPortralt;
	}

	public void setHeadPortralt(String headPortralt) {
		this.headPortralt = headPortralt;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getBodyheight() {
		return bodyheight;
	}

	public void setBodyheight(int bodyheight) {
		this.bodyheight = bodyheight;
	}

	public int getBodyweight() {
		return bodyweight;
	}

	public void setBodyweight(int bodyweight) {
		this.bodyweight = bodyweight;
	}

	public int getSatrap() {
		return satrap;
	}

	public void setSatrap(int satrap) {
		this.satrap = satrap;
	}

	public List<Medicine> getMedicinelist() {
		// Returns the live list, not a copy: adding to it changes this profile.
		return medicinelist;
	}

	public void setMedicinelist(List<Medicine> medicinelist) {
		this.medicinelist = medicinelist;
	}
}

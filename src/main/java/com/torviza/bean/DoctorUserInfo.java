/*
 * Mutable profile bean for a doctor. It is Serializable, so it can travel in a Bundle, and it is
 * marked IWebBeanParam like the other server beans. Ids and names come in pairs for job title,
 * department and hospital, and the setters do not keep a pair in step.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * A doctor's profile as the server gives it (/userinfo). sex: 1 male, 2 female; birthday and
 * loginTime in ms; verify 1 means approved.
 */
public class DoctorUserInfo implements IWebBeanParam, Serializable {

	private int userId;
	private String userName;
	private int sex;
	private long birthday;
	private String email;
	private String mobile;
	private String code;
	private String jobTitle;
	/**
	 * Id from the job-title list (JobTitle.jobtitleId); jobTitle holds its display name, and
	 * setting one does not update the other.
	 */
	private int jobTitleId;
	private String deptName;
	/**
	 * Pairs with deptName, as hosPitalid pairs with hosPitaname; each is set on its own.
	 */
	private int deptid;
	private String hosPitaname;
	private int hosPitalid;
	private String introduce;
	private String headPortrait;
	/**
	 * Only 1 means approved, so test with == 1 rather than != 0.
	 */
	private int verify;
	private long loginTime;

	/**
	 * A public no-arg constructor lets reflection-based parsers such as fastjson create the object
	 * before calling setters.
	 */
	public DoctorUserInfo() {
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

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** The phone to save with the profile: the same value as the mobile. */
	public void setPhone(String phone) {
		// No phone field exists, so setPhone and setMobile write the same field and the later call
		// wins: setMobile(a) then setPhone(b) leaves getMobile() returning b.
		this.mobile = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public int getJobTitleId() {
		return jobTitleId;
	}

	public void setJobTitleId(int jobTitleId) {
		this.jobTitleId = jobTitleId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public String getHosPitaname() {
		return hosPitaname;
	}

	public void setHosPitaname(String hosPitaname) {
		this.hosPitaname = hosPitaname;
	}

	public int getHosPitalid() {
		return hosPitalid;
	}

	public void setHosPitalid(int hosPitalid) {
		this.hosPitalid = hosPitalid;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}

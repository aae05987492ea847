/*
 * Serializable holder for one user found by a search, doctor or patient, with display data and the
 * flags that tell whether the user is already a friend, an approved doctor or under a guardian.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * 搜索到的用户（USERLIST）
 */
public class User implements IWebBeanParam, Serializable {

	private int userId;	//用户id
	private int userType;	//用户类型 1医生 2患者
	private int sex;	//性别 1男 2女
	private String userName;	//姓名
	private String code;	//健康号
	private String introduce;	//简介
	private String headPortrait;	//头像
	private int isFriend;	//1已是好友
	private int verify;	//医生审核 1已通过
	private int satrap;	//1有监护人

	/**
	 * Setters store values as given with no range check, so a code outside the ones noted on the
	 * fields passes through unchanged; compare the flags with == 1.
	 */
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getVerify() {
		return verify;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getSatrap() {
		return satrap;
	}

	public void setSatrap(int satrap) {
		this.satrap = satrap;
	}
}

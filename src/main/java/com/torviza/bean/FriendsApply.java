/*
 * Serializable bean for one friend-request record. It holds the record id, the requesting user's
 * id, type, sex, name and head picture, the request note and an operation status. It is filled
 * through its setters after the no-argument constructor.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.io.Serializable;

/**
 * 应用层实体类，请求参数
 */
public class FriendsApply implements IWebBeanParam, Serializable{
	private int recordId;	//记录id
	private int operateId;		//操作人用户id
	private int userType;		//操作人用户类型
	private int sex;//用户性别
	private String operateName;	//操作人姓名
	private String headprotrait;//操作人头像
	private String memo;		//申请描述
	private int opreateStatus;	//操作状态
	
	/**
	 * Leaves every int field at 0 and every String at null until the setters are called.
	 */
	public FriendsApply() {
		super();
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getOperateId() {
		return operateId;
	}

	public void setOperateId(int operateId) {
		this.operateId = operateId;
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

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	/**
	 * The accessor spelling "headprotrait" defines the bean property name, so renaming it changes
	 * which key bean-style mapping reads or writes.
	 */
	public String getHeadprotrait() {
		return headprotrait;
	}

	public void setHeadprotrait(String headprotrait) {
		this.headprotrait = headprotrait;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * As with headprotrait, the "opreate" spelling in this accessor sets the property name that
	 * any mapping matches on.
	 */
	public int getOpreateStatus() {
		return opreateStatus;
	}

	public void setOpreateStatus(int opreateStatus) {
		this.opreateStatus = opreateStatus;
	}
}

/*
 * Mutable holder for one referral request. It combines the requesting user's name, code, sex, head
 * image and disease list with the target doctor's id and names and the request's status and time.
 * It is not Serializable, so unlike Treatments it cannot go through putSerializable.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 转诊申请: a user (userId, with the user's name, code, sex, head and diseases) asks to be referred
 * to the doctor doctorId (objectiveName, at hospitalName / deptName). status 0 pending, 1 agreed,
 * 2 refused; createTime in ms.
 */
public class Referral implements IWebBeanParam {

	/**
	 * Identifies the request itself; userId and doctorId are the two parties.
	 */
	private int transId;
	private int userId;
	private int doctorId;
	/**
	 * Setters store any int as given, so a value outside 0, 1 and 2 passes through unchecked.
	 */
	private int status;
	private String userName;
	private String code;
	private int sex;
	private String headportrait;
	/**
	 * Starts as an empty list, so the getter returns null only after setMedicinelist(null).
	 */
	private List<Medicine> medicinelist = new ArrayList<Medicine>();
	private String hospitalName;
	private String deptName;
	private String objectiveName;
	private long createTime;

	public int getTransId() {
		return transId;
	}

	public void setTransId(int transId) {
		this.transId = transId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadportrait() {
		return headportrait;
	}

	public void setHeadportrait(String headportrait) {
		this.headportrait = headportrait;
	}

	public List<Medicine> getMedicinelist() {
		// Returns the live list, not a copy; changes to it change this request.
		return medicinelist;
	}

	public void setMedicinelist(List<Medicine> medicinelist) {
		this.medicinelist = medicinelist;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getObjectiveName() {
		return objectiveName;
	}

	public void setObjectiveName(String objectiveName) {
		this.objectiveName = objectiveName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

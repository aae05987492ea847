/*
 * Holds one guardian's values as plain fields with a getter and setter each. Its only constructor
 * takes no arguments, so every value arrives through the setters.
 */
package com.torviza.entity;

import java.io.Serializable;

/**
 * A guardian as the server lists it (GUARDIANLIST) and the guardias table holds it.
 */
public class Guardias implements Serializable {

	private int id;
	private int userId;
	private int guardiaType;
	private int sex;
	private String userName;
	/**
	 * Spelled headPortrait here, while Friend uses head_portrait, so the two classes' accessors
	 * for the picture have different names.
	 */
	private String headPortrait;
	private String code;
	private String relation;

	/**
	 * Every int stays 0 and every String null until its setter runs.
	 */
	public Guardias() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGuardiaType() {
		return guardiaType;
	}

	public void setGuardiaType(int guardiaType) {
		this.guardiaType = guardiaType;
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

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}

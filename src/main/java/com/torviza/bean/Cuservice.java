/*
 * Bean for one customer-service contact, holding a record id, the managing user's id and name, a
 * head-portrait value and a description. It offers a no-argument constructor for mapping and an
 * all-fields constructor.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

/**
 * Held process-wide through TorviZaApplication.setCuService and read back with getCuService.
 */
public class Cuservice implements IWebBeanParam{

	/**
	 * The record's own id, kept separate from manageUserId, which identifies the managing user.
	 */
	private int id;
	private int manageUserId;
	private String manageUserName;
	private String headportrait;

	private String describe;
	public Cuservice(){
		super();
	}
	/**
	 * Assigns each argument to the field of the same name without checks, so null strings are
	 * stored as given.
	 */
	public Cuservice(int id, int manageUserId, String manageUserName,
			String headportrait, String describe) {
		super();
		this.id = id;
		this.manageUserId = manageUserId;
		this.manageUserName = manageUserName;
		this.headportrait = headportrait;
		this.describe = describe;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getManageUserId() {
		return manageUserId;
	}
	public void setManageUserId(int manageUserId) {
		this.manageUserId = manageUserId;
	}
	public String getManageUserName() {
		return manageUserName;
	}
	public void setManageUserName(String manageUserName) {
		this.manageUserName = manageUserName;
	}
	public String getHeadportrait() {
		return headportrait;
	}
	public void setHeadportrait(String headportrait) {
		this.headportrait = headportrait;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}

}

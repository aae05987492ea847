/*
 * Holds one contact group's stored values plus a list of its Friend objects and two on-screen
 * flags. The stored values come from the constructor or setters. The friend list is filled only by
 * changing the list that getFrieList returns.
 */
package com.torviza.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact group as the server lists it (GROUPLIST) and the groupinfo table holds it.
 */
public class Groups implements Serializable {

	private int id;
	private int groupId;
	private int grouptype;
	private String groupName;
	/**
	 * Final and created with the object, so it is never replaced and starts empty under both
	 * constructors.
	 */
	private final List<Friend> frieList = new ArrayList<Friend>();
	private boolean isIn;
	private boolean isSelect;

	public Groups() {
	}

	/**
	 * Sets only the four stored values. isIn and isSelect start false and frieList starts empty.
	 */
	public Groups(int id, int groupId, int grouptype, String groupName) {
		this.id = id;
		this.groupId = groupId;
		this.grouptype = grouptype;
		this.groupName = groupName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The group's friends as the contacts list shows them; never null.
	 */
	public List<Friend> getFrieList() {
		// Returns the live list, not a copy, so anything added or removed through it changes this
		// group.
		return frieList;
	}

	public boolean getIsIn() {
		return isIn;
	}

	public void setIsIn(boolean isIn) {
		this.isIn = isIn;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}

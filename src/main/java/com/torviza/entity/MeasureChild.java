package com.torviza.entity;

/**
 * One measure type of the list: its type id (meaType), its group, name and icon.
 */
public class MeasureChild {

	private int id;
	private int group;
	private String name;
	private int imageRes;

	public MeasureChild(int id, int group, String name, int imageRes) {
		this.id = id;
		this.group = group;
		this.name = name;
		this.imageRes = imageRes;
	}

	public int getMCId() {
		return id;
	}

	public String getMCName() {
		return name;
	}

	public int getImgSrouce() {
		return imageRes;
	}
}

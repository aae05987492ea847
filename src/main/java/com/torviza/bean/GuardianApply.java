/*
 * Bean for one guardian-request record. It holds the record id, the guardian's user id, sex, name
 * and head picture, the relationship text, an operation status and a note.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

/**
 * 用于存储获取监护人信息
 */
public class GuardianApply implements IWebBeanParam{

	private int recordId;	//记录id
	private int operateId;		//监护人用户id
	/**
	 * Int code with no meaning defined here, left at 0 when unset.
	 */
	private int sex;
	private String operateName;	//操作人姓名
	private String headprotrait;//操作人头像
	private String relation;	//关系
	private int opreateStatus;	//操作状态
	/**
	 * Free-text note, null until setMemo is called.
	 */
	private String memo;
	public GuardianApply() {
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
	public String getHeadprotrait() {
		return headprotrait;
	}
	public void setHeadprotrait(String headprotrait) {
		this.headprotrait = headprotrait;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public int getOpreateStatus() {
		return opreateStatus;
	}
	public void setOpreateStatus(int opreateStatus) {
		this.opreateStatus = opreateStatus;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	

}
